/*
 * Shows a list of matched messages for one contact or group, with that contact's name as the title
 * and their avatar on each row. Data arrives through setInfo, which may run before or after the
 * view exists. viewInited records whether onCreateView has run, and initUi builds the adapter only
 * when it has. So whichever of setInfo and onCreateView runs second fills the list. onDestroyView
 * clears the flag and releases the ButterKnife bindings.
 */
package com.tencent.qcloud.timchat.ui;

import android.os.Bundle;
import android.support.annotation.Nullable;
import android.support.v4.app.Fragment;
import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import butterknife.BindView;
import butterknife.ButterKnife;
import butterknife.Unbinder;

import com.tencent.qcloud.timchat.adapters.SearchMessageRecyclerAdapter;
import com.tencent.qcloud.timchat.model.SearchMessageModel;

import java.util.List;

/**
 * 会话界面
 */
public class MessageFragment extends Fragment {

    private boolean viewInited = false;//onCreateView已经执行过，view已经初始化完成
    private SearchMessageRecyclerAdapter searchMessageRecyclerAdapter;
    /**
     * setInfo assigns this directly and it is passed to the adapter, so the fragment and the
     * adapter hold the same list object.
     */
    List<SearchMessageModel> messageModelList;
    private String name;
    private String faceUrl;

    @BindView(com.tencent.qcloud.common.R.id.messageRecyclerView)
    RecyclerView messageRecyclerView;

    @BindView(com.tencent.qcloud.common.R.id.tipText)
    TextView tipText;

    Unbinder unbinder;



    @Nullable
    @Override
    public View onCreateView(LayoutInflater inflater, @Nullable ViewGroup container, @Nullable Bundle savedInstanceState) {
        View view = inflater.inflate(com.tencent.qcloud.common.R.layout.tim_fragment_message, container, false);
        unbinder = ButterKnife.bind(this,view);
        viewInited = true;
        initUi();
        return view;
    }

    /**
     * 初始化界面【注意,这个方法要放在inflater.inflate()之后执行】
     */
    public void initUi(){

        // Skipped until onCreateView has bound the views. Values stored by an earlier setInfo are
        // applied when onCreateView calls this method.
        if (viewInited){
            getActivity().setTitle(name);

            // Every call builds a new adapter, so a repeated setInfo replaces the list instead of
            // updating the old adapter.
            searchMessageRecyclerAdapter = new SearchMessageRecyclerAdapter(messageModelList, getActivity());
            messageRecyclerView.setAdapter(searchMessageRecyclerAdapter);
            messageRecyclerView.setLayoutManager(new LinearLayoutManager(getActivity(),LinearLayoutManager.VERTICAL,false));

            searchMessageRecyclerAdapter.setFaceUrl(faceUrl);
            searchMessageRecyclerAdapter.setName(name);
            searchMessageRecyclerAdapter.notifyDataSetChanged();
        }
    }


    public void setInfo(String name,String faceUrl,List<SearchMessageModel> messageModelList) {
        this.name = name;
        this.faceUrl = faceUrl;
        this.messageModelList = messageModelList;
        this.initUi();
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        // Reset so that a setInfo call while no view exists leaves the unbound views alone.
        viewInited = false;
        unbinder.unbind();
    }
}
