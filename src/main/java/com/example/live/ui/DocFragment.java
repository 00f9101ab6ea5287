/*
 * Hosts the shared-document view and a placeholder shown when there is no document. In
 * WatchLiveActivity the document view is handed to the room SDK at creation; setDocVisible later
 * switches between the two views on the UI thread.
 */
package com.example.live.ui;

import android.os.Bundle;
import android.support.v4.app.Fragment;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

import com.example.live.R;
import com.example.live.WatchLiveActivity;
import com.gensee.view.GSDocViewGx;

public class DocFragment extends Fragment{
    private GSDocViewGx docView;
    private FrameLayout noDocLayout;

    public static DocFragment newInstance() {
        return new DocFragment();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.imdoc, null);
        docView = ((GSDocViewGx) view.findViewById(R.id.imGlDocView));
        docView.setBackgroundColor(getResources().getColor(R.color.chapter_bg));
        noDocLayout = (FrameLayout) view.findViewById(R.id.flNoDoc);
        if (getActivity() instanceof WatchLiveActivity){
            ((WatchLiveActivity) getActivity()).getRtSdk().setGSDocViewGx(docView);
        }
        return view;
    }

    public void setDocVisible(final boolean visible){
        // Posting through runOnUiThread lets callers on any thread use this, but the fragment must
        // be attached, since getActivity() supplies the runner.
        getActivity().runOnUiThread(new Runnable() {
            @Override
            public void run() {
                docView.setVisibility(visible? View.VISIBLE:View.GONE);
                // The two views always take opposite states: true shows the document and hides the
                // placeholder, false does the reverse.
                noDocLayout.setVisibility(!visible? View.VISIBLE:View.GONE);
            }
        });
    }
}
