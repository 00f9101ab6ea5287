/*
 * Builds its list from the comma-separated module string and shows each module with a downloaded
 * or tap-to-download label. A tap opens a ModuleDownloadDialog for that module, whose completion
 * callback rebuilds the labels. modules holds the raw names and the adapter holds the labelled
 * rows, one per module in the same order, so a tapped position indexes both.
 */
package com.galveren.flippedjxb.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.galveren.flippedjxb.dialog.ModuleDownloadDialog;
import com.galveren.flippedjxb.sdk.R;
import com.galveren.flippedjxb.sdk.data.ModuleStore;
import com.galveren.flippedjxb.sdk.manager.ModuleManager;

import java.util.ArrayList;
import java.util.Arrays;

/**
 * The modules of a book the user may use ("useModule", after its first entry, the whole book; without it, the list
 * stored for the book), each with whether it is on the device; a tap downloads it.
 */
public class DownloadByModuleActivity extends Activity {
    private final ArrayList<String> modules = new ArrayList<>();
    private ArrayAdapter<String> adapter;
    private String bookID;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        bookID = getIntent().getStringExtra("bookID");
        String given = getIntent().getStringExtra("useModule");
        // start never sets useModule, so pages it opens read the list stored for the book.
        String[] useModule = (given != null ? given : ModuleManager.getUseModule(this, bookID)).split(",");
        // subList(1, ...) drops the first entry: for "X,a,b" the modules are a and b, and a string
        // with no comma leaves the list empty.
        modules.addAll(Arrays.asList(useModule).subList(1, useModule.length));
        ListView list = new ListView(this);
        adapter = new ArrayAdapter<String>(this, android.R.layout.simple_list_item_1, new ArrayList<String>());
        list.setAdapter(adapter);
        list.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                ModuleDownloadDialog dialog = new ModuleDownloadDialog(DownloadByModuleActivity.this, R.style.dialog);
                dialog.setBookSn(bookID);
                dialog.setModuleId(modules.get(position));
                // The module name serves as both the id and the resource name.
                dialog.setResourceName(modules.get(position));
                dialog.setListener(new ModuleDownloadDialog.Listener() {
                    @Override
                    public void onModuleDownloaded(String moduleName) {
                        showModules();
                    }
                });
                dialog.show();
            }
        });
        setContentView(list);
        showModules();
    }

    /** Opens the page from a module screen, which names the action ("downloadByUpdate", "downloadByBook") and title. */
    public static void start(Context context, String bookID, String action, String title) {
        Intent intent = new Intent(context, DownloadByModuleActivity.class);
        intent.putExtra("bookID", bookID);
        intent.putExtra("action", action);
        intent.putExtra("title", title);
        context.startActivity(intent);
    }

    private void showModules() {
        // Clearing first keeps each refresh from appending duplicate rows.
        adapter.clear();
        // Cuts the last two characters of the id, so bookID must be at least two long; "B1001"
        // gives "B10" and keys like "B10%a".
        String book = bookID.substring(0, bookID.length() - 2);
        for (String module : modules) {
            adapter.add(module + (ModuleStore.isDownloaded(this, book + "%" + module) ? "  (已下载)" : "  (点击下载)"));
        }
    }
}
