/*
 * Full-screen pager over a set of photos that lets the user delete the current photo on the server
 * or save it. Photo ids arrive as an int array extra and are stored in pictureIds in page order.
 * The base class supplies the pager items and largeUrls. Deletion asks for confirmation, calls
 * deletePhoto with the current page's id, and on success removes both the id and the page at that
 * index.
 */
package com.valletix.jalrorix.ui;

import android.os.Bundle;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.TextView;

import com.valletix.jalrorix.R;
import com.valletix.jalrorix.api.ApiFactory;
import com.jalrorix.commonlib.activity.BasePhotoViewActivity;
import com.jalrorix.commonlib.model.BaseNetResult;

import java.util.ArrayList;
import java.util.List;

import retrofit2.Call;
import retrofit2.Callback;
import retrofit2.Response;

public class PhotoViewDelActivity extends BasePhotoViewActivity {

    private List<Integer> pictureIds = new ArrayList<>();
    private TextView pageNumber;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // The entry at index i in pictureIds is taken as the id of page i, so this order must
        // match the order of the base class's items.
        int[] ids = getIntent().getIntArrayExtra("arg_pic_ids");
        for (int id : ids) {
            pictureIds.add(id);
        }
        setContentView(R.layout.activity_photo_view_del);
        pageNumber = (TextView) findViewById(R.id.page_number);
        viewPager = (ViewPager) findViewById(R.id.view_pager);
        initViewPager();
    }

    @Override
    protected void onPageChanged(int position) {
        // Shows the position over the total from largeUrls; for example, position 2 with five URLs
        // displays "2/5".
        pageNumber.setText((position) + "/" + largeUrls.size());
    }

    @Override
    protected void onPhotoClick() {
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
    }

    public void close(View view) {
        finish();
    }

    public void delete(View view) {
        showDialog("提示", "确定删除吗？", "取消", null, "确定", new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                delete();
            }
        });
    }

    private void delete() {
        // The position is captured when the request starts, and the callback removes that same
        // index from pictureIds and from the pager so the two stay aligned.
        final int position = viewPager.getCurrentItem();
        ApiFactory.getDefaultService(this).deletePhoto(pictureIds.get(position))
                .enqueue(new Callback<BaseNetResult>() {
                    @Override
                    public void onResponse(Call<BaseNetResult> call, Response<BaseNetResult> response) {
                        BaseNetResult result = response.body();
                        // Success requires a body whose retcode is exactly SUCC. A null body or
                        // any other value shows a failure toast, while a network failure only
                        // prints the stack trace.
                        if (result != null && "SUCC".equals(result.retcode)) {
                            pictureIds.remove(position);
                            removeItem(position);
                        } else {
                            toast("删除失败");
                        }
                    }

                    @Override
                    public void onFailure(Call<BaseNetResult> call, Throwable t) {
                        t.printStackTrace();
                    }
                });
    }

    /**
     * Saves the page currently shown through the base class's saveItem.
     */
    public void save(View view) {
        saveItem(viewPager.getCurrentItem());
    }
}
