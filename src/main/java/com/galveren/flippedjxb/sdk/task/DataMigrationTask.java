/*
 * Copies finished downloads from an older app database into the current download store, then
 * deletes the selected rows from the old database. migrate opens the legacy database and picks the
 * rows marked complete. For each row it derives a book id, type and save path. It then builds
 * DownloadInfo entries for rows under the current save path whose names the store does not yet
 * hold. Progress goes out as (current, total) pairs, and the boolean outcome arrives as onSuccess
 * or onError on the SynDownloadListener. The legacy database is closed in a finally block whenever
 * it was opened.
 */
package com.galveren.flippedjxb.sdk.task;

import android.content.Context;
import android.os.Environment;
import android.text.TextUtils;

import com.galveren.flippedjxb.sdk.Listener.SynDownloadListener;
import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.data.FileState;
import com.galveren.flippedjxb.sdk.data.FileType;
import com.galveren.flippedjxb.sdk.db.DownloadInfo;
import com.galveren.flippedjxb.sdk.login.DownloadManager;
import com.galveren.flippedjxb.sdk.service.DownloadService;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.apache.log4j.Logger;

/**
 * 数据迁移工具
 */
public class DataMigrationTask extends com.iss.access.task.PriorityAsyncTask
{

    private com.iss.access.DbUtils database;
    private Context context;
    private Logger logger = Logger.getLogger(DataMigrationTask.class);
    private SynDownloadListener listener;
    /**
     * The current store; it is queried for existing names and receives the migrated entries.
     */
    private DownloadManager downloadStore;

    public DataMigrationTask(Context context)
    {
        this.context = context;
        this.downloadStore = DownloadService.getInstance(context);
    }

    public void setListener(SynDownloadListener listener) {
        this.listener = listener;
    }

    @Override
    protected void onPreExecute() {
        super.onPreExecute();
        if(listener!=null)
        {
            // onStart fires before doInBackground runs.
            listener.onStart();
        }
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // The parameters are copied into a String[], but migrate does not read them.
        return migrate(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    protected Boolean migrate(String... params)
    {
        boolean result=true;
        //通过上一个版本的数据库  进行数据迁移
        try
        {
            com.iss.access.DbUtils.DaoConfig oldConfig=new com.iss.access.DbUtils.DaoConfig(context);
            // The two literals differ, so isOwn is false here and the agent-product settings below
            // apply.
            boolean isOwn="normal".equals("jxb");
            if(isOwn)
            {
                logger.info("[数据迁移]自营产品");
                /**
                 * 自营
                 * */
                oldConfig.setDbName("xutils_ienglish_db");
                oldConfig.setDbDir(Environment.getExternalStorageDirectory().getAbsolutePath()+ File.separator+ "flippednse"+ File.separator+"db");
                oldConfig.setDbUpgradeListener(new OwnProductUpgradeListener(this));
            }else
            {
                /**
                 * 代理商
                 * */
                oldConfig.setDbDir(Environment.getExternalStorageDirectory().getAbsolutePath()+File.separator+".flippedjxb");
                oldConfig.setDbName("flipped.db");
                oldConfig.setDbUpgradeListener(new AgentProductUpgradeListener(this));

                logger.info("[数据迁移]代理商产品-"+oldConfig.getDbDir());
            }
            // The handle is kept in the field so the finally block can close it.
            database=com.iss.access.DbUtils.create(oldConfig);
            List<com.iss.access.db.table.DbModel> records;
            String deleteSql;
            if(isOwn)
            {
                records = database.findDbModelAll(new com.iss.access.db.sqlite.SqlInfo("SELECT * FROM downloadInfo WHERE unZipState = 'success'"));
                deleteSql = "DELETE FROM downloadInfo WHERE unZipState = 'success'";
            }else
            {
                records = database.findDbModelAll(new com.iss.access.db.sqlite.SqlInfo("SELECT * FROM downloadInfo WHERE fileState = '8'"));
                deleteSql = "DELETE FROM downloadInfo WHERE fileState = '8'";
            }
            // Every lookup in the loop goes to downloadStore; the old rows are deleted only after saving.

            ArrayList<DownloadInfo> arList=new ArrayList<>();
            if (records != null&&records.size()>0)
            {
                String savePath;
                String type;
                String bookId;
                // Sends 0 of total before the loop, then i+1 of total for each record, so the
                // listener sees counts from 0 up to size.
                publishProgress(new Integer[]{0,records.size()});
                for (int i=0;i<records.size();i++)
                {
                    com.iss.access.db.table.DbModel record=records.get(i);
                    publishProgress(new Integer[]{i+1,records.size()});
                    if(isOwn)
                    {
                        type=record.getString("type");
                        bookId=record.getString("bookId");
                        savePath=record.getString("targetPath");
                    }else
                    {
                        // Agent file names have the form "bookId%type", so "B12%all" gives bookId
                        // B12 and type all. A name without "%" throws, which aborts the whole
                        // migration in the catch before anything is saved or deleted.
                        String temp[]=record.getString("fileName").split("%");
                        type = temp[1];
                        bookId=temp[0];
                        savePath=record.getString("fileSavePath");
                    }

                    /**
                     * 不在当前保存路径下的记录不处理
                     * */
                    if( !savePath.contains(SdkSettings.getInstance().getConfig().getSavePath()))
                    {
                        // A skipped row is still removed by the delete at the end, because the
                        // delete matches on file state alone.
                        continue;
                    }

                    /**
                     * 缺少类型、书本或路径的记录，只迁移语法库和离线词典
                     * */
                    if(TextUtils.isEmpty(type) || TextUtils.isEmpty(bookId)|| TextUtils.isEmpty(savePath))
                    {

                        // Only these two file names produce entries; any other incomplete row is
                        // dropped but still deleted.
                        if(record.getString("fileName").equals("语法库"))
                        {
                            // New names follow "id%channel#kind"; for the grammar library both id
                            // and kind are the GRAMMERS value.
                            if(downloadStore.findByFileName(FileType.GRAMMERS.value()+"%"+SdkSettings.getInstance().getChannel()+"#"+FileType.GRAMMERS.value())==null)
                            {
                                DownloadInfo item=new DownloadInfo();
                                item.setFileName(FileType.GRAMMERS.value() + "%" + SdkSettings.getInstance().getChannel() + "#" + FileType.GRAMMERS.value());
                                item.setValue(SdkSettings.getInstance().getAppId());
                                item.setFileSavePath(savePath);
                                // Progress equals length, so the entry reads as fully downloaded,
                                // and its state is set to unzip success.
                                item.setProgress(100L);
                                item.setFileLength(100L);
                                item.setFileState(FileState.UNZIPSUCCESS.value());
                                arList.add(item);
                            }
                        }else if(record.getString("fileName").equals("离线词典"))
                        {
                            if(downloadStore.findByFileName(FileType.DICT.value()+"%"+SdkSettings.getInstance().getChannel()+"#"+FileType.DICT.value())==null)
                            {
                                DownloadInfo item=new DownloadInfo();
                                item.setFileName(FileType.DICT.value() + "%" + SdkSettings.getInstance().getChannel() + "#" + FileType.DICT.value());
                                item.setValue(SdkSettings.getInstance().getAppId());
                                item.setFileSavePath(savePath);
                                item.setProgress(100L);
                                item.setFileLength(100L);
                                item.setFileState(FileState.UNZIPSUCCESS.value());
                                arList.add(item);
                            }
                        }


                        continue;
                    }


                    // A type of "all" or the current channel produces one BOOK entry keyed by the
                    // current channel, not by the old type.
                    if(type.equals("all")||type.equals(SdkSettings.getInstance().getChannel()))
                    {
                        if(downloadStore.findByFileName(bookId+"%"+SdkSettings.getInstance().getChannel()+"#"+FileType.BOOK.value())==null)
                        {
                            DownloadInfo item=new DownloadInfo();
                            item.setFileName(bookId + "%" + SdkSettings.getInstance().getChannel() + "#" + FileType.BOOK.value());
                            item.setValue(SdkSettings.getInstance().getAppId());
                            item.setFileSavePath(savePath);
                            item.setProgress(100L);
                            item.setFileLength(100L);
                            item.setFileState(FileState.UNZIPSUCCESS.value());
                            arList.add(item);
                        }
                    }else {
                        //其他类型的记录按资源类型拆分
                        String types[]={"text","audio","mp4","voice","pdf","word"};
                        DownloadInfo item;
                        for(String subType : types)
                        {
                            if(downloadStore.findByFileName(bookId+"%"+type+"#"+subType)==null)
                            {
                                 item=new DownloadInfo();
                                item.setFileName(bookId + "%" + type + "#" + subType);
                                item.setValue(SdkSettings.getInstance().getAppId());
                                item.setFileSavePath(savePath);
                                item.setProgress(100L);
                                item.setFileLength(100L);
                                item.setFileState(FileState.UNZIPSUCCESS.value());
                                arList.add(item);
                            }
                        }
                    }
                }


                if(!arList.isEmpty())
                {
                    // Everything is saved in one call after the loop, so an exception mid-loop
                    // saves nothing.
                    downloadStore.saveAll(arList);
                }
                // The delete runs only after the save returns; if saveAll throws, the old rows
                // stay for a later run.
                database.execNonQuery(deleteSql);
                logger.info("[数据迁移]迁移成功-"+records.size()+"条记录");
            }else
            {
                // An empty result still sends 0 of 0, so the listener gets a progress event.
                publishProgress(new Integer[]{0,0});
            }
        }catch (Exception e)
        {
            logger.info("[数据迁移]异常信息："+e.getMessage());
            // Any exception, including failure to open the old database, becomes false and leads
            // to the listener's onError.
            result=false;
        }finally
        {
            if(database!=null)
            {
                database.close();
            }
        }
        return result;
    }

    @Override
    protected void onProgressUpdate(Object[] values) {
        // The values come from publishProgress as two-element Integer arrays, which this cast
        // relies on.
        updateProgress((Integer[]) values);
    }

    protected void updateProgress(Integer... progress)
    {
        super.onProgressUpdate(progress);
        if(listener!=null)
        {
            // progress[0] is the current count and progress[1] the total.
            listener.onProgress(progress[0], progress[1]);
        }
    }

    @Override
    protected void onPostExecute(Object o) {
        notifyMigrationResult((Boolean) o);
    }

    protected void notifyMigrationResult(Boolean result)
    {
        super.onPostExecute(result);
        if(listener!=null)
        {
            if(result)
            {
                listener.onSuccess();
            }else
            {
                listener.onError("非常抱歉，数据迁移异常，部分资源可能需要重新下载");
            }
        }
    }
}
