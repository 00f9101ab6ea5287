/*
 * Background task that parses a server reply about a user's book permissions and stores the
 * verdict. doInBackground hands the JSON and book code to queryAuth. queryAuth updates the session
 * user id, caches the app deadline and returns an AuthResult whose state is "true", "false", a
 * "lost,"-prefixed message or an error text. handleResult turns that state into listener codes
 * 8006, 9001 or 8002. For true or false it also upserts a signed FlippedAuthInfo row for the book
 * and user. Without a listener set, the result is only logged.
 */
package com.galveren.flippedjxb.sdk.task;

import android.content.Context;
import android.text.TextUtils;

import com.iss.access.exception.DbException;
import com.galveren.flippedjxb.sdk.Config.DBManager;
import com.galveren.flippedjxb.sdk.Help.CacheHelp;
import com.galveren.flippedjxb.sdk.Listener.SystemListener;
import com.galveren.flippedjxb.sdk.download.SdkSettings;
import com.galveren.flippedjxb.sdk.download.SignUtils;
import com.galveren.flippedjxb.sdk.download.UserSession;
import com.galveren.flippedjxb.sdk.data.PayState;
import com.galveren.flippedjxb.sdk.db.FlippedAuthInfo;
import com.galveren.flippedjxb.sdk.db.FlippedjxbUser;
import com.galveren.flippedjxb.utils.DateUtils;

import org.apache.log4j.Logger;
import org.json.JSONArray;
import org.json.JSONObject;

public class AuthCheckTask extends com.iss.access.task.PriorityAsyncTask
{

    private com.iss.access.DbUtils database;
    private Context context;

    private SystemListener listener;
    public AuthCheckTask(Context context)
    {
        this.context = context;
        // Built from the shared DAO config; only handleResult uses it.
        database = com.iss.access.DbUtils.create(DBManager.getDaoConfig(context));
    }

    public void setListener(SystemListener listener) {
        this.listener = listener;
    }

    @Override
    protected Object doInBackground(Object[] params) {
        // params hold the response json at index 0 and the book code at index 1; the task is started with
        // an Object[], so they are copied into the String[] queryAuth takes.
        return queryAuth(java.util.Arrays.copyOf(params, params.length, String[].class));
    }

    @Override
    protected void onPostExecute(Object o) {
        handleResult((AuthResult) o);

    }


    /**
     * 解析联网书本权限的查询结果
     * @param params params[0]为服务器返回的json，params[1]为书本编号
     * @return 查询结果
     */
    protected AuthResult queryAuth(String... params)
    {
        AuthResult recycle=null;
        Logger.getLogger(AuthCheckTask.class).info("[联网书本权限]正在查询");
        // These defaults mean a book code absent from bookAuthList yields "false" with an empty
        // deadline.
        String state="false";
        String deadLine="";
        try
        {
            JSONObject result=new JSONObject(params[0]);
            boolean success=result.getString("success").equals("true");
            if(success)
            {
                JSONObject data=new JSONObject(result.getString("data"));

                String userID=data.getString("userId");
                FlippedjxbUser user=UserSession.getUser();
                user.setUserID(userID);
                UserSession.saveUser(user);

                String appDeadLine=data.getString("appDeadLine");
                CacheHelp.getmAcache().put("appDeadLine", appDeadLine,604800);


                JSONArray array=new JSONArray(data.getString("bookAuthList"));

                Logger.getLogger(AuthCheckTask.class).info("[联网书本权限]正在查询"+array.length());

                for(int i=0;i<array.length();i++)
                {
                    String bookCode=array.getJSONObject(i).getString("bookCode");
                    String bookDeadLine=array.getJSONObject(i).getString("bookDeadLine");

                    // The loop does not break, so if the list holds the book code more than once,
                    // the last entry wins.
                    if(bookCode.equals(params[1]))
                    {
                        // The deadline parses to midnight of its day, and the book counts as valid
                        // while that time is later than now minus 86400000 ms (24 hours). In
                        // effect the book stays valid through the end of its deadline day.
                        state=DateUtils.stringToLong(bookDeadLine, "yyyy-MM-dd")>System.currentTimeMillis()-86400000L?"true":"false";
                        deadLine=bookDeadLine;
                    }
                }

                recycle=new AuthResult(state, deadLine,params[1]);

            }else
            {
                String code=result.getString("code");
                // For 301 or 302 the state becomes "lost," plus the server's data text, which
                // handleResult later splits on the comma. Other codes use the data text alone. A
                // non-numeric code throws NumberFormatException and lands in the catch.
                code=Integer.parseInt(code)==301||Integer.parseInt(code)==302?"lost,"+result.getString("data"):result.getString("data");
                recycle=new AuthResult(code, "", "");
            }
        }catch (Exception e)
        {
            // Any failure, including a missing key, yields an "error:" state, which handleResult
            // reports as 8002.
            recycle=new AuthResult("error:"+e.getMessage(), "","");
        }
        Logger.getLogger(AuthCheckTask.class).info("[联网书本权限]正在查询--结束");
        return recycle;
    }


    protected void handleResult(AuthResult result)
    {
        Logger.getLogger(AuthCheckTask.class).info("[联网书本权限]结果：message-"+result.getState());
        // A null or empty state gives 8002 when a listener is present. Without a listener, nothing
        // at all is reported.
        if(  ! TextUtils.isEmpty(result.getState())&&listener!=null)
        {
            if(result.getState().equals("true")||result.getState().equals("false"))
            {
                // 8006 carries the verdict before the database write, so the listener hears it
                // even if saving fails.
                listener.onMessage(8006, Boolean.parseBoolean(result.getState()));
                try
                {
                    // Finds the existing row for this book and the current user, so saveOrUpdate
                    // updates that row instead of adding another.
                    FlippedAuthInfo authInfo=(FlippedAuthInfo) database.findFirst(com.iss.access.db.sqlite.Selector.from(FlippedAuthInfo.class).where("flippedId", "=", result.getFlippedId()).and("userID","=",UserSession.getUser().getUserID()));
                    if(authInfo==null)
                    {
                        authInfo=new FlippedAuthInfo();
                    }
                    authInfo.setFlippedId(result.getFlippedId());
                    authInfo.setUserID(UserSession.getUser().getUserID());
                    // A valid book stores its server deadline; an invalid one stores the SDK's
                    // default date.
                    String lastDate=result.getState().equals("true")?result.getDeadLine():SdkSettings.getInstance().getDefaultDate();

                    // Only a valid result resets the pay state to NOPAY. A "false" result keeps
                    // whatever pay state the row already had.
                    if(result.getState().equals("true")) {
                        authInfo.setPayState(PayState.NOPAY.value());
                    }
                    authInfo.setLostDate(lastDate);
                    // The sign is computed over the same date written to lostDate, together with
                    // the book id and the user's third id.
                    authInfo.setSign(SignUtils.computeSign(lastDate, result.getFlippedId(), UserSession.getUser().getThirdID()));

                    database.saveOrUpdate(authInfo);
                }catch (DbException e)
                {
                    e.printStackTrace();
                }
            }else if(result.getState().contains("lost"))
            {
                // Shows the text between the first and second comma of the "lost," state.
                listener.onMessage(9001,result.getState().split(",")[1]);
            }else{
                listener.onMessage(8002,result.getState());
            }
        }else if(listener!=null)
        {
            listener.onMessage(8002,"客户端数据为空");
        }else
        {
            Logger.getLogger(AuthCheckTask.class).info("[联网书本权限]监听器为null后果很严重");
        }
    }


    /**
     * Carries the result from the background thread to handleResult. For failures, deadLine and
     * flippedId are empty strings.
     */
    class AuthResult
    {
        private String state;
        private String deadLine;
        private String flippedId;
        public AuthResult(String state,String deadLine,String flippedId)
        {
            this.state=state;
            this.deadLine=deadLine;
            this.flippedId=flippedId;
        }

        public String getFlippedId() {
            return flippedId;
        }

        public String getState() {
            return state;
        }

        public String getDeadLine() {
            return deadLine;
        }
    }

}
