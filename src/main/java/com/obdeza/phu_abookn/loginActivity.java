/*
 * Signs a user in. The form is prefilled from the Xidstory_main statics, and login rejects an
 * empty field without sending anything. Otherwise it encrypts id and password as JSON with kisa
 * and posts them to the server's "login", using the shared cookie store. The answer is decrypted
 * and parsed. When xidedu.xmsg is "Ok", signedin records the user and the screen finishes; any
 * other answer, a parse failure or a transport failure shows a toast and leaves the screen open.
 */
package com.obdeza.phu_abookn;

import android.app.Activity;
import android.content.Context;
import android.database.sqlite.SQLiteDatabase;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;
import cz.msebera.android.httpclient.cookie.Cookie;

import java.io.UnsupportedEncodingException;

import org.json.JSONException;
import org.json.JSONObject;

/**
 * Sign-in: sends id and password to the server's "login", and on "Ok" keeps the user's values and
 * the session cookie where the other screens and the next start read them.
 */
public class loginActivity extends Activity {
    EditText idtext, passtext;
    kisa shinc = new kisa();

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.login);

        idtext = findViewById(R.id.id);
        passtext = findViewById(R.id.password);
        idtext.setText(Xidstory_main.xidid);
        passtext.setText(Xidstory_main.xidpass);

        findViewById(R.id.loginbutton).setOnClickListener(new View.OnClickListener() {
            public void onClick(View v) {
                // The id is trimmed but the password is sent as typed, so spaces in it count.
                login(idtext.getText().toString().trim(), passtext.getText().toString());
            }
        });
    }

    void toastshow(int message) {
        Toast.makeText(this, message, Toast.LENGTH_SHORT).show();
    }

    void login(final String id, final String pass) {
        if (id.equals("") || pass.equals("")) {
            toastshow(R.string.login_empty);
            return;
        }

        RequestParams params = new RequestParams();
        try {
            JSONObject knowobj = new JSONObject();
            knowobj.put("id", id);
            knowobj.put("pass", pass);
            // The whole request is a single "key" parameter: the JSON {"id":…,"pass":…}, encrypted
            // and Base64-encoded.
            params.put("key", shinc.sencrypt(knowobj.toString()));
        } catch (JSONException | UnsupportedEncodingException e) {
            e.printStackTrace();
        }

        AsyncHttpClient client = new AsyncHttpClient();
        // Sharing myCookieStoremain means the session cookie the server sets in this answer lands
        // where signedin reads it and where later requests send it from.
        client.setCookieStore(Xidstory_main.myCookieStoremain);
        client.setTimeout(25 * 1000);
        client.setUserAgent(Xidstory_main.useragentstr);
        client.post(Xidstory_main.MainURL(getApplicationContext(), "login"), params, new AsyncHttpResponseHandler() {
            @Override
            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {
                try {
                    // An answer that does not decrypt becomes "", which the JSONObject constructor
                    // rejects. It therefore ends in the all_message1 toast like any malformed
                    // reply.
                    JSONObject ymbasejson = new JSONObject(shinc.sdecrypt(new String(responseBody)));
                    if (ymbasejson.getJSONObject("xidedu").getString("xmsg").equals("Ok")) {
                        signedin(id, pass, ymbasejson);
                        finish();
                    } else {
                        toastshow(R.string.login_fail);
                    }
                } catch (JSONException | UnsupportedEncodingException e) {
                    toastshow(R.string.all_message1);
                }
            }

            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {
                toastshow(R.string.all_message1);
            }
        });
    }

    /** Keeps the signed-in user in xid_log2, the preferences and the Xidstory_main statics. */
    void signedin(String id, String pass, JSONObject user) throws JSONException {
        String gubun = user.getString("gubun"), sgubun = user.getString("sgubun");

        SQLiteDatabase db_menu = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        // The delete comes before the insert, so xid_log2 holds only the latest signed-in user, as
        // loginActivityTest checks.
        db_menu.execSQL("delete from xid_log2");
        db_menu.execSQL("insert into xid_log2(xid_id,xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun) values(?,?,?,?,?,?);", new Object[]{id, pass, user.getString("name"), user.getString("reid"), gubun, sgubun});
        db_menu.close();

        XidPreference pref = new XidPreference(getApplicationContext());
        // sgubun goes in the slot that get_main_value turns into studentgubun. The two empty
        // strings clear mac_id and mac_name.
        pref.put_main_value(id, pass, user.getString("name"), user.getString("reid"), sgubun, user.getString("deptname"), "", "");
        pref.put(XidPreference.PREF_MAIN_VALUE_HYEAR, user.getString("hyear"));
        pref.put(XidPreference.PREF_MAIN_VALUE_HSEMESTER, user.getString("hsemester"));
        // The store also holds the cookie that get_cookie rebuilt at start, nameless when none was saved.
        for (Cookie cookie : Xidstory_main.myCookieStoremain.getCookies()) {
            if (!cookie.getName().equals("")) {
                pref.put_cookie(cookie.getName(), cookie.getValue(), cookie.getDomain(), cookie.getPath());
            }
        }

        // Reading the values back sets xidid, xidname, did, studentgubun and the other statics
        // from what was just stored.
        pref.get_main_value();
        // USER_ID takes the server's gubun, not the id typed.
        Xidstory_main.USER_ID = gubun;
        Xidstory_main.hyear = user.getString("hyear");
        Xidstory_main.hsemester = user.getString("hsemester");
    }
}
