/*
 * Shows a class roster as an expandable list. Each group is a student, each child is one of that
 * student's class sessions with its attendance counts, and tapping either opens sangsenew2 for
 * that student. onCreate wires the views and handlers and sets editchk, so the first onResume
 * calls listshow. listshow posts the encrypted class id list, stores the decrypted reply in the
 * local weekchlist table inside one transaction, then reads it back grouped by student into
 * m_orders. MyExpandableListAdapter draws m_orders with a text or image row layout picked from
 * Xidstory_main.viewgubun, and in image mode fetches photo paths and caches them in the imageurl
 * table. The home button flips that view mode, saves it in xidoption and reloads, while
 * groupStatus carries which groups are expanded across reloads.
 */
package com.obdeza.phu_abookn;

import android.app.Activity;
import android.app.Dialog;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.database.Cursor;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Build;
import android.os.Bundle;
import android.text.Spannable;
import android.text.SpannableStringBuilder;
import android.text.style.ForegroundColorSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.View.OnTouchListener;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.Button;
import android.widget.ExpandableListView;
import android.widget.ExpandableListView.OnChildClickListener;
import android.widget.ExpandableListView.OnGroupClickListener;
import android.widget.ExpandableListView.OnGroupCollapseListener;
import android.widget.ExpandableListView.OnGroupExpandListener;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.loopj.android.http.AsyncHttpClient;
import com.loopj.android.http.AsyncHttpResponseHandler;
import com.loopj.android.http.RequestParams;

import cz.msebera.android.httpclient.Header;

import java.io.UnsupportedEncodingException;
import java.util.ArrayList;
import java.util.Arrays;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

public class sub32 extends Activity implements OnTouchListener {
    /**
     * Widgets, list data and load flags are static, so every instance of this activity shares
     * them; onCreate replaces the widgets and each successful listshow replaces m_orders.
     */
    static Button backbutton, homebutton;
    static ExpandableListView mylistview;
    static MyExpandableListAdapter m_adapter;
    /**
     * Groups of the list, one Feed per student in the order of the last load's sort, each Feed's
     * sublist holding that student's sessions as children. It stays null until the first
     * successful load.
     */
    static ArrayList<Feed> m_orders;
    static TextView maintext1, maintext2, maintext3, maintext4, maintext5;
    /**
     * Both come from the intent extras in onResume and are passed on unchanged to sangsenew2 by
     * the group and child click handlers.
     */
    static String classid, classname;

    public static ImageLoader imageLoader;
    /**
     * Encrypts the JSON request bodies and decrypts the replies, for both the roster request in
     * listshow and the photo request in getGroupView.
     */
    kisa shinc;
    private static final ImageDownloader imageDownloader = new ImageDownloader();
    /**
     * sugang_codelist and stimelist are filled in parallel by listshow, one entry per class of the
     * reply, so the same index names the same class in both; sclasslist holds the class ids sent
     * in the request.
     */
    static String[] sugang_codelist, sclasslist;
    String[] stimelist = null;
    /**
     * Holds the gubun extra. Any value containing "season_" sends the load to season_indich and
     * opens sangsenew2 in season_week mode; otherwise eindich2 and indi are used.
     */
    static String sgubun = "";
    static String[][] workgigbn;
    /**
     * Points to the spinner that showDialog last built through onCreateDialog, so both response
     * callbacks can dismiss it.
     */
    ProgressDialog dlgProgress;
    final int DEFAULT_PROGRESS_BAR = 1;
    /**
     * First visible list position, saved on each group or child click and restored by setSelection
     * at the end of the next successful load.
     */
    static int listpos;
    static boolean[][] checkpv;

    /**
     * editchk at 1 asks the next onResume to load; listshow clears it once a request starts.
     * reloadchk at 0 marks that no load has completed since onCreate.
     */
    static int editchk, reloadchk;

    /**
     * One toast for the whole class, so a new message replaces the text being shown instead of
     * queuing a second toast.
     */
    static Toast t = null;

    /**
     * Creates the toast on first use and afterwards only changes its text; being static, it keeps
     * the context it was first created with.
     */
    public void toastshow(String message) {
        if (t == null) {
            t = Toast.makeText(this, message, Toast.LENGTH_SHORT);
        } else {
            t.setText(message);
        }
        t.show();

    }


    /**
     * Expansion state per group position, 1 for expanded and 0 for collapsed. The listeners from
     * setListEvent write it, the arrow in getGroupView reads it, and listshow sizes it; null until
     * the first load finishes.
     */
    private int[] groupStatus;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.sub3);


        backbutton = findViewById(R.id.backbutton);
        homebutton = findViewById(R.id.homebutton);
        mylistview = findViewById(R.id.mlist);


        maintext1 = findViewById(R.id.maintext1);
        maintext2 = findViewById(R.id.maintext2);
        maintext3 = findViewById(R.id.maintext3);
        maintext4 = findViewById(R.id.maintext4);
        maintext5 = findViewById(R.id.maintext5);

        // Needed before any request, since listshow and the photo lookup both call it to encrypt
        // and decrypt.
        shinc = new kisa();

        // Makes the first successful load of this instance rebuild groupStatus and expand every
        // group.
        reloadchk = 0;

        // Closes this screen and returns to the one that started it.
        backbutton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {
                finish();
            }
        });

        Log.e("sug2ed", Integer.toString(editchk));
        // Setting editchk to 1 makes the coming onResume call listshow; the log lines show the
        // value before and after.
        editchk = 1;
        Log.e("sug3ed", Integer.toString(editchk));

        // Tapping a student opens sangsenew2 for that student with every class of the load.
        // Returning true marks the click as handled, so tapping a header does not toggle the
        // group; the arrow icon does that.
        mylistview.setOnGroupClickListener(new OnGroupClickListener() {
            public boolean onGroupClick(ExpandableListView parent, View v, int groupPosition, long id) {
                Log.e("groupclick", "click");
                // Saved so the list returns to the same scroll place after the next reload.
                listpos = mylistview.getFirstVisiblePosition();
                Feed p = m_orders.get(groupPosition);
                String uid, uname;
                uid = p.gethid();
                uname = p.gethname();
                String etcinfo = p.getetcinfo();
                // Every "null" text is removed. Example: etcinfo "null" becomes "", so a student
                // with no department gets the label "name ( id ) ".
                etcinfo = etcinfo.replaceAll("null", "");


                // Without a department the label is one line, name, id in brackets and etc info;
                // with one, a second line adds department and grade.
                if (p.getdept().equals("")) {
                    uname = uname + " ( " + p.gethid() + " ) " + etcinfo;
                } else {
                    uname = uname + " ( " + p.gethid() + " ) " + etcinfo + "\n" + p.getdept() + "  " + p.getgrade();
                }


                Intent myintent = new Intent(getApplicationContext(), sangsenew2.class);

                // The gubun extra for sangsenew2 follows the same season test as the endpoint
                // choice in listshow.
                if (sgubun.indexOf("season_") != -1) {
                    myintent.putExtra("gubun", "season_week");
                } else {
                    myintent.putExtra("gubun", "indi");
                }

                myintent.putExtra("classid", classid);
                myintent.putExtra("classname", classname);
                // roomno and uid both carry the student id.
                myintent.putExtra("roomno", uid);
                myintent.putExtra("uid", uid);
                myintent.putExtra("uname", uname);

                // The group click passes the whole class code and time arrays; the child click
                // passes one-element arrays for the tapped session's class only.
                myintent.putExtra("sclass", sugang_codelist);
                myintent.putExtra("stime", stimelist);

                startActivity(myintent);


                return true;
            }
        });


        // Tapping a session opens sangsenew2 for the same student but limited to the class whose
        // time span matches that session.
        mylistview.setOnChildClickListener(new OnChildClickListener() {
            public boolean onChildClick(ExpandableListView parent, View v, int groupPosition, int childPosition, long id) {
                Log.e("childclick", "click");
                listpos = mylistview.getFirstVisiblePosition();


                try {
                    String[] sclass = new String[1];
                    String[] stime = new String[1];

                    // The session's time span finds its class in the arrays from the last load.
                    // Before any load, stimelist is null, and the catch below logs the exception.
                    int classpos = Arrays.asList(stimelist).indexOf(m_orders.get(groupPosition).getslist().get(childPosition).gettimet());
                    // Example: stimelist ["09:00~10:30", "13:00~14:30"] and a child timed
                    // "13:00~14:30" give classpos 1, so only sugang_codelist[1] is sent. A span
                    // matching no class gives -1, the array access throws and nothing opens; two
                    // classes with the same span resolve to the first.
                    sclass[0] = sugang_codelist[classpos];
                    stime[0] = stimelist[classpos];


                    String uid, uname;
                    SFeed p = m_orders.get(groupPosition).getslist().get(childPosition);

                    uid = p.gethid();
                    uname = p.gethname();

                    // The child label leaves out etc info, which the group label includes.
                    if (p.getdept().equals("")) {
                        uname = uname + " ( " + p.gethid() + " )";
                    } else {
                        uname = uname + " ( " + p.gethid() + " )" + "\n" + p.getdept() + "  " + p.getgrade();
                    }

                    Intent myintent = new Intent(getApplicationContext(), sangsenew2.class);

                    if (sgubun.indexOf("season_") != -1) {
                        myintent.putExtra("gubun", "season_week");
                    } else {
                        myintent.putExtra("gubun", "indi");
                    }

                    myintent.putExtra("classid", classid);
                    myintent.putExtra("classname", classname);
                    myintent.putExtra("roomno", uid);
                    myintent.putExtra("uid", uid);
                    myintent.putExtra("uname", uname);
                    myintent.putExtra("sclass", sclass);
                    myintent.putExtra("stime", stime);

                    startActivity(myintent);
                } catch (Exception e) {
                    Log.e("error", e.getMessage());
                }

                // Returning false leaves the click also to the list's default handling.
                return false;
            }
        });

        // The label names the mode it switches to, so in text mode it reads "Image". listshow at
        // the end runs in both branches, so while a permission request is pending the list reloads
        // in text mode, and onRequestPermissionsResult reloads again after the switch.
        homebutton.setOnClickListener(new OnClickListener() {
            public void onClick(View v) {

                if (Xidstory_main.viewgubun.equals("text")) {

                    // On API 23 and up without the storage permission, askingpermission becomes
                    // true, meaning a request is pending. The switch to image mode then waits for
                    // onRequestPermissionsResult with request code 99. Below API 23 the switch
                    // happens at once.
                    boolean askingpermission = false;
                    if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                        if (checkSelfPermission(android.Manifest.permission.WRITE_EXTERNAL_STORAGE) == PackageManager.PERMISSION_DENIED) {
                            requestPermissions(new String[]{android.Manifest.permission.WRITE_EXTERNAL_STORAGE}, 99);
                            askingpermission = true;
                        }
                    }

                    if (!askingpermission) {

                        Xidstory_main.viewgubun = "image";
                        homebutton.setText("Text");

                        // The mode lives in the xidoption row whose optname is 'view': an existing
                        // row is updated, otherwise one is inserted, so this code adds no second
                        // row.
                        SQLiteDatabase db_menu = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                        db_menu.execSQL("create table if not exists xidoption(sun INTEGER PRIMARY KEY AUTOINCREMENT,optname TEXT,optvalue TEXT,gita TEXT);");

                        Cursor kc13 = db_menu.rawQuery("select * from xidoption where optname='view'", null);
                        kc13.moveToFirst();

                        if (kc13.getCount() > 0) {
                            db_menu.execSQL("update xidoption set optvalue='image' where optname='view';");
                        } else {
                            db_menu.execSQL("insert into xidoption(optname,optvalue) values('view','image');");
                        }
                        kc13.close();
                        db_menu.close();

                    }
                } else {

                    // Switching back to text needs no permission, so it is applied and stored at
                    // once.
                    Xidstory_main.viewgubun = "text";

                    homebutton.setText("Image");

                    SQLiteDatabase db_menu = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                    db_menu.execSQL("create table if not exists xidoption(sun INTEGER PRIMARY KEY AUTOINCREMENT,optname TEXT,optvalue TEXT,gita TEXT);");

                    Cursor kc13 = db_menu.rawQuery("select * from xidoption where optname='view'", null);
                    kc13.moveToFirst();

                    if (kc13.getCount() > 0) {
                        db_menu.execSQL("update xidoption set optvalue='text' where optname='view';");
                    } else {
                        db_menu.execSQL("insert into xidoption(optname,optvalue) values('view','text');");
                    }
                    kc13.close();
                    db_menu.close();
                }

                listshow();

            }
        });

        // Replaced on each onCreate and used by getGroupView to show photo paths in image mode.
        imageLoader = new ImageLoader(getApplicationContext());

    }

    @Override
    public boolean onCreateOptionsMenu(Menu menu) {
        super.onCreateOptionsMenu(menu);

        // Item 1 collapses every group and item 2 expands every group, handled in
        // onOptionsItemSelected.
        menu.add(Menu.NONE, 1, Menu.NONE, "접어서보기");
        menu.add(Menu.NONE, 2, Menu.NONE, "펼쳐서보기");

        return true;
    }

    /**
     * Each collapseGroup and expandGroup call also fires the listeners from setListEvent, so
     * groupStatus follows the menu and the next reload keeps that state.
     */
    public boolean onOptionsItemSelected(MenuItem item) {
        switch (item.getItemId()) {
            case 1: {
                for (int i = 0; i < m_orders.size(); i++) {
                    mylistview.collapseGroup(i);
                }
                return true;
            }
            case 2: {
                for (int i = 0; i < m_orders.size(); i++) {
                    mylistview.expandGroup(i);
                }
                return true;
            }
        }
        return false;
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Storage permission was requested before switching to image view
        if (requestCode == 99) {
            // A denied or cancelled request, where grantResults is empty, leaves the mode at text
            // and changes nothing.
            if (grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED) {


                // This repeats the text-to-image switch from the home button, reload included,
                // once the permission is granted.
                Xidstory_main.viewgubun = "image";
                homebutton.setText("Text");

                SQLiteDatabase db_menu = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                db_menu.execSQL("create table if not exists xidoption(sun INTEGER PRIMARY KEY AUTOINCREMENT,optname TEXT,optvalue TEXT,gita TEXT);");

                Cursor kc13 = db_menu.rawQuery("select * from xidoption where optname='view'", null);
                kc13.moveToFirst();

                if (kc13.getCount() > 0) {
                    db_menu.execSQL("update xidoption set optvalue='image' where optname='view';");
                } else {
                    db_menu.execSQL("insert into xidoption(optname,optvalue) values('view','image');");
                }
                kc13.close();
                db_menu.close();

                listshow();
            }
        }
    }


    /**
     * Runs on every return to this screen: refreshes the header and the stored login values,
     * builds a new adapter, and reloads only while editchk is 1.
     */
    @Override
    public void onResume() {
        super.onResume();
        // The year and semester line is set only when both values are non-empty; otherwise it
        // keeps its current text.
        if (!Xidstory_main.hyear.equals("") && !Xidstory_main.hsemester.equals("")) {
            maintext1.setText((Xidstory_main.hyear + getText(R.string.sub3_string8).toString() + " " + Xidstory_main.hsemester + getText(R.string.sub3_string9).toString()));
        }

        SQLiteDatabase db_menu = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
        // Only the first row of xid_log2 is read, and its six columns go into the static login
        // fields of Xidstory_main.
        Cursor kc12 = db_menu.rawQuery("select xid_id ,xid_pass,xid_name,xid_reid,xid_gubun,xid_sgubun from xid_log2", null);
        kc12.moveToFirst();

        if (kc12.getCount() > 0) {

            Xidstory_main.xidid = kc12.getString(0);
            Xidstory_main.xidpass = kc12.getString(1);
            Xidstory_main.xidname = kc12.getString(2);
            Xidstory_main.did = kc12.getString(3);

            Xidstory_main.USER_ID = kc12.getString(4);

            try {
                // A xid_sgubun that is not a number leaves studentgubun at its previous value.
                Xidstory_main.studentgubun = Integer.parseInt(kc12.getString(5));
            } catch (Exception e) {
                e.printStackTrace();
            }

        }
        kc12.close();
        db_menu.close();

        // The new adapter reaches the list only when the next successful listshow calls
        // setAdapter; both adapters read the same static m_orders.
        m_adapter = new MyExpandableListAdapter(this);


        // Keeps the button label in step with a mode that another screen may have changed.
        if (Xidstory_main.viewgubun.equals("text")) {
            homebutton.setText("Image");
        } else {
            homebutton.setText("Text");
        }

        final Bundle extras = getIntent().getExtras();

        if (extras != null) {


            sgubun = extras.getString("gubun");
            classid = extras.getString("classid");
            classname = extras.getString("classname");

            // The classids extra must be present. With one entry, classid is sent in place of that
            // entry; with more, the array is sent as given.
            int listnum = extras.getStringArray("classids").length;
            sclasslist = new String[listnum];

            if (listnum == 1) {
                sclasslist[0] = classid;
            } else {
                sclasslist = extras.getStringArray("classids");
            }


            maintext2.setText("> " + getText(R.string.sub3_string10).toString() + " : " + classname);

            // editchk is 1 after onCreate, or after a load that stopped for lack of network, so
            // only then does resuming reload; a load that started has set it to 0.
            if (editchk == 1) {

                listshow();
            }


        }

    }

    /**
     * Adapter over the static m_orders: group positions index students and child positions index
     * that student's sessions. Ids are the positions, and hasStableIds reports them as stable.
     */
    public class MyExpandableListAdapter extends BaseExpandableListAdapter {
        Context ctx;

        public MyExpandableListAdapter(Context ctx) {
            this.ctx = ctx;
        }

        public Object getChild(int groupPosition, int childPosition) {
            return m_orders.get(groupPosition).getslist().get(childPosition);
        }

        public long getChildId(int groupPosition, int childPosition) {
            return childPosition;
        }

        public int getChildrenCount(int groupPosition) {

            return m_orders.get(groupPosition).getslist().size();

        }


        public Object getGroup(int groupPosition) {

            return m_orders.get(groupPosition);
        }

        public int getGroupCount() {
            return m_orders.size();
        }

        public long getGroupId(int groupPosition) {
            return groupPosition;
        }

        /**
         * Returns convertView when one is given, otherwise inflates resource with the adapter's
         * own context.
         */
        public View getConvertView(View convertView, int resource) {
            if (convertView != null) {
                return convertView;
            }
            LayoutInflater inflater = (LayoutInflater) ctx.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            convertView = inflater.inflate(resource, null);
            return convertView;
        }

        /**
         * Builds a student row: a 1-based number, the name with red etc info, id, department and
         * grade in grey, and three totals over the student's sessions. In image mode it adds a
         * photo, and where the layout has the arrow view, an expand and collapse toggle.
         */
        public View getGroupView(final int gpos, boolean isExpanded, View convertView, ViewGroup parent) {
            View v = convertView;
            // The layout is chosen only when a row is inflated; a reused convertView keeps the
            // layout it was first inflated with, whatever the mode is now.
            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
                if (Xidstory_main.viewgubun.equals("text")) {
                    v = vi.inflate(R.layout.sub3item, null);
                } else {
                    v = vi.inflate(R.layout.sub3itemimage2, null);
                }
            }

            TextView tt = null, bt = null;
            ImageView pv = null;


            // Any of these may be null when the inflated layout lacks that id, so each use below
            // is guarded.
            tt = v.findViewById(R.id.suntext);

            bt = v.findViewById(R.id.nametext);

            pv = v.findViewById(R.id.pv);


            Feed p = m_orders.get(gpos);
            if (Xidstory_main.viewgubun.equals("image")) {

                // Any exception in the photo part is dropped here, so the number, name and totals
                // below are still filled in.
                try {

                    ImageView profileimageView = v.findViewById(R.id.profileimage);

                    // A row without a profileimage view skips the photo entirely.
                    if (profileimageView != null) {


                        String imagepath = getResources().getString(R.string.imageurl);

                        // With imageurl set to "local" nothing is requested: the photo is a
                        // bundled check image chosen by position, cycling every ten rows. Example:
                        // gpos 23 gives 23 % 10 = 3, so check04; gpos 9 reaches the else branch
                        // and gets check10. The background set first is replaced at once.
                        if (imagepath.equals("local")) {

                            Bitmap profilebmp, check01, check02, check03, check04, check05, check06, check07, check08, check09, check10;

                            profilebmp = BitmapFactory.decodeResource(getResources(), R.drawable.id_photobg);
                            check01 = BitmapFactory.decodeResource(getResources(), R.drawable.check01);
                            check02 = BitmapFactory.decodeResource(getResources(), R.drawable.check02);
                            check03 = BitmapFactory.decodeResource(getResources(), R.drawable.check03);
                            check04 = BitmapFactory.decodeResource(getResources(), R.drawable.check04);
                            check05 = BitmapFactory.decodeResource(getResources(), R.drawable.check05);
                            check06 = BitmapFactory.decodeResource(getResources(), R.drawable.check06);
                            check07 = BitmapFactory.decodeResource(getResources(), R.drawable.check07);
                            check08 = BitmapFactory.decodeResource(getResources(), R.drawable.check08);
                            check09 = BitmapFactory.decodeResource(getResources(), R.drawable.check09);
                            check10 = BitmapFactory.decodeResource(getResources(), R.drawable.check10);

                            profileimageView.setImageBitmap(profilebmp);

                            if (gpos % 10 == 0) {
                                profileimageView.setImageBitmap(check01);
                            } else if (gpos % 10 == 1) {
                                profileimageView.setImageBitmap(check02);
                            } else if (gpos % 10 == 2) {
                                profileimageView.setImageBitmap(check03);
                            } else if (gpos % 10 == 3) {
                                profileimageView.setImageBitmap(check04);
                            } else if (gpos % 10 == 4) {
                                profileimageView.setImageBitmap(check05);
                            } else if (gpos % 10 == 5) {
                                profileimageView.setImageBitmap(check06);
                            } else if (gpos % 10 == 6) {
                                profileimageView.setImageBitmap(check07);
                            } else if (gpos % 10 == 7) {
                                profileimageView.setImageBitmap(check08);
                            } else if (gpos % 10 == 8) {
                                profileimageView.setImageBitmap(check09);
                            } else {
                                profileimageView.setImageBitmap(check10);
                            }
                        } else {

                            // The row may be reused for another student before a reply below
                            // arrives: the tag tells whose photo the row shows now.
                            profileimageView.setTag(p.gethid());
                            // The third column of the imageurl row for this student id is the
                            // cached path; when present it is shown at once, and only without one
                            // is the server asked.
                            SQLiteDatabase db_menu = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                            Cursor k23 = db_menu.rawQuery("select * from imageurl where sno=?", new String[]{p.gethid()});
                            k23.moveToFirst();

                            String resimage = "";
                            if (k23.getCount() > 0) {
                                resimage = k23.getString(2);
                            }
                            k23.close();
                            db_menu.close();

                            if (!resimage.equals("")) {
                                imageLoader.DisplayImage(resimage, profileimageView);
                            } else {
                                // The request sends the encrypted JSON {"strList":[id]} as en_key
                                // to the imageurl address, with a 25 second timeout and the shared
                                // user agent.
                                RequestParams params = new RequestParams();

                                String imageencodestr = "";

                                JSONObject imageknowobj = new JSONObject();

                                try {
                                    JSONArray imagenowarr = new JSONArray();
                                    imagenowarr.put(p.gethid());
                                    imageknowobj.put("strList", imagenowarr);
                                } catch (JSONException e2) {
                                    e2.printStackTrace();
                                }

                                try {
                                    imageencodestr = shinc.sencrypt(imageknowobj.toString());
                                } catch (UnsupportedEncodingException e2) {
                                    e2.printStackTrace();
                                }
                                params.put("en_key", imageencodestr);

                                AsyncHttpClient client2 = new AsyncHttpClient();
                                client2.setTimeout(25 * 1000);
                                client2.setUserAgent(Xidstory_main.useragentstr);
                                client2.post(imagepath, params, new AsyncHttpResponseHandler() {
                                    @SuppressWarnings("deprecation")
                                    @Override
                                    public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                                        // An empty or undecodable reply leaves the row's image as
                                        // it is, as does any xmsg other than "Ok"; a reply that is
                                        // not JSON is only logged.
                                        String iddecode = "";
                                        if (responseBody != null) {
                                            try {
                                                iddecode = shinc.sdecrypt(new String(responseBody));
                                            } catch (UnsupportedEncodingException e2) {
                                                e2.printStackTrace();
                                            }
                                        }
                                        if (iddecode.equals("")) {

                                        } else {


                                            JSONObject ymbasejson;

                                            try {
                                                ymbasejson = new JSONObject(iddecode);


                                                JSONObject obase = ymbasejson.getJSONObject("base");

                                                if (obase.getString("xmsg").equals("Ok")) {


                                                    JSONArray yrarr = ymbasejson.getJSONArray("result");

                                                    if (yrarr.length() > 0) {
                                                        // The cache keeps one row per student id: any older
                                                        // row for the id is deleted before the new PATH is
                                                        // inserted, so the next draw takes the cached
                                                        // branch.
                                                        SQLiteDatabase db_menu = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);
                                                        db_menu.execSQL("create table if not exists imageurl(sun INTEGER PRIMARY KEY AUTOINCREMENT,sno TEXT,path TEXT);");
                                                        db_menu.execSQL("delete from imageurl where sno=?;", new Object[]{p.gethid()});
                                                        db_menu.execSQL("insert into imageurl(sno ,path) values(?,?);", new Object[]{p.gethid(), yrarr.getJSONObject(0).getString("PATH")});
                                                        db_menu.close();
                                                        // Only the first result's PATH is cached, and shown
                                                        // while the row is still this student's.
                                                        if (p.gethid().equals(profileimageView.getTag())) {
                                                            imageLoader.DisplayImage(yrarr.getJSONObject(0).getString("PATH"), profileimageView);
                                                        }
                                                    } else if (p.gethid().equals(profileimageView.getTag())) {
                                                        Bitmap profilebmp;
                                                        profilebmp = BitmapFactory.decodeResource(getResources(), R.drawable.id_photobg);
                                                        profileimageView.setImageBitmap(profilebmp);
                                                    }
                                                }

                                            } catch (JSONException e2) {
                                                Log.e("shin", e2.getMessage());
                                            }
                                        }


                                    }

                                    // A failed photo request leaves the row's current image and
                                    // changes nothing else.
                                    @Override
                                    public void onFailure(int statusCode,
                                                          Header[] headers, byte[] responseBody, Throwable error) {

                                    }
                                });

                            }
                        }

                    }
                } catch (Exception e) {


                }
            }


            if (tt != null) {
                // Numbering is 1-based: gpos 0 shows "1".
                tt.setText(Integer.toString(gpos + 1));
            }

            if (bt != null) {
                bt.setText(p.gethname());


                // Etc info is added only when it is non-null and not the text "null". The red span
                // starts at index 1, so the leading space stays uncoloured.
                if (p.getetcinfo() != null && p.getetcinfo() != "" && !p.getetcinfo().equals("null")) {
                    String plus2 = " " + p.getetcinfo();
                    final SpannableStringBuilder plu2 = new SpannableStringBuilder(plus2);
                    plu2.setSpan(new ForegroundColorSpan(Color.parseColor("#ff0000")), 1, plus2.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bt.append(plu2);
                }


                // The totals are summed over the student's sessions rather than taken from the
                // Feed's own counts. Example: attend counts "3" and "2" on two sessions show 5
                // after the sub3_string17 label. Each count must parse as an integer.
                int cssu = 0, ggsu = 0, gssu = 0;
                ArrayList<SFeed> subfeed = m_orders.get(gpos).getslist();
                for (int i = 0; i < subfeed.size(); i++) {
                    SFeed sp = subfeed.get(i);

                    cssu = cssu + Integer.parseInt(sp.getcssu());
                    ggsu = ggsu + Integer.parseInt(sp.getggsu());
                    gssu = gssu + Integer.parseInt(sp.getgssu());
                }


                // Each part opens with a separator, a newline or two spaces, and every span starts
                // at index 1, so the first character stays uncoloured.
                final String plus3 = "\n" + getText(R.string.sub3_string17).toString() + ":" + Integer.toString(cssu);
                final String plus4 = "  " + getText(R.string.sub3_string18).toString() + ":" + Integer.toString(ggsu);
                final String plus5 = "  " + getText(R.string.sub3_string19).toString() + ":" + Integer.toString(gssu);

                final SpannableStringBuilder plu3 = new SpannableStringBuilder(plus3);
                plu3.setSpan(new ForegroundColorSpan(Color.parseColor("#93c214")), 1, plus3.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                final SpannableStringBuilder plu4 = new SpannableStringBuilder(plus4);
                plu4.setSpan(new ForegroundColorSpan(Color.parseColor("#000000")), 1, plus4.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);

                final SpannableStringBuilder plu5 = new SpannableStringBuilder(plus5);
                plu5.setSpan(new ForegroundColorSpan(Color.parseColor("#F19A17")), 1, plus5.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);


                // Text and image rows differ here only by the space before the opening bracket of
                // the id.
                if (Xidstory_main.viewgubun.equals("text")) {

                    String plus1;

                    if (p.getdept().equals("")) {
                        plus1 = " ( " + p.gethid() + " )";
                    } else {
                        plus1 = " ( " + p.gethid() + " )\n" + p.getdept() + "  " + p.getgrade();
                    }
                    final SpannableStringBuilder plu1 = new SpannableStringBuilder(plus1);
                    plu1.setSpan(new ForegroundColorSpan(Color.parseColor("#878787")), 1, plus1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bt.append(plu1);

                    bt.append(plu3);
                    bt.append(plu4);
                    bt.append(plu5);
                } else {

                    String plus1;

                    if (p.getdept().equals("")) {
                        plus1 = "( " + p.gethid() + " )";
                    } else {
                        plus1 = "( " + p.gethid() + " )\n" + p.getdept() + "  " + p.getgrade();
                    }
                    final SpannableStringBuilder plu1 = new SpannableStringBuilder(plus1);
                    plu1.setSpan(new ForegroundColorSpan(Color.parseColor("#878787")), 1, plus1.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    bt.append(plu1);

                    bt.append(plu3);
                    bt.append(plu4);
                    bt.append(plu5);
                }
            }

            if (pv != null) {

                // The arrow decides from groupStatus rather than isExpanded; the collapse or
                // expand call then updates groupStatus through the listeners from setListEvent.
                pv.setOnClickListener(new OnClickListener() {
                    @Override
                    public void onClick(View v) {

                        if (groupStatus[gpos] == 1) {
                            mylistview.collapseGroup(gpos);
                        } else {
                            mylistview.expandGroup(gpos);
                        }

                    }
                });

                // An up arrow marks an expanded group and a down arrow a collapsed one.
                if (groupStatus[gpos] == 1) {
                    pv.setImageResource(R.drawable.peo_ar_up);
                } else {
                    pv.setImageResource(R.drawable.peo_ar_down);
                }

            }

            return v;
        }

        /**
         * Shows one session: its "start~end" span and its three counts, each in its own text view
         * when the layout has it.
         */
        public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView, ViewGroup parent) {
            View v = convertView;

            if (v == null) {
                LayoutInflater vi = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

                v = vi.inflate(R.layout.sub3itemc, null);
            }

            TextView sut = null, bt = null, rt = null, vt = null;

            SFeed p = null;

            p = m_orders.get(groupPosition).getslist().get(childPosition);

            bt = v.findViewById(R.id.nametext);
            rt = v.findViewById(R.id.cstext);
            vt = v.findViewById(R.id.gstext);
            sut = v.findViewById(R.id.ggtext);

            if (bt != null) {
                // This span is the key the child click looks up in stimelist to find the session's
                // class.
                bt.setText(p.gettimet());

            }
            if (rt != null) {
                // cstext shows the attend count, gstext the absent count, and ggtext the late plus
                // early sum built in listshow.
                rt.setText(p.getcssu());
            }
            if (vt != null) {
                vt.setText(p.getgssu());
            }
            if (sut != null) {
                sut.setText(p.getggsu());


            }
            return v;
        }

        /**
         * Every session is selectable, so the child click handler receives each tap.
         */
        public boolean isChildSelectable(int groupPosition, int childPosition) {
            return true;
        }

        /**
         * Ids are positions, reported stable even though a reload can put a different student at
         * the same position.
         */
        public boolean hasStableIds() {
            return true;
        }

    }

    /**
     * One student group, built in listshow from a grouped weekchlist row. cssu is the attend
     * count, gssu the absent count, ggsu late plus early, timet "start~end", and sublist the
     * student's sessions in start-time order, which become the group's children.
     */
    class Feed {
        private String hid, hname;
        private String cssu, gssu, ggsu, timet, dept, grade, etcinfo;

        private ArrayList<SFeed> sublist;

        public Feed(String _hid, String _hname, String _cssu, String _gssu, String _ggsu, String _dept, String _grade, String _timet, String _etcinfo, ArrayList<SFeed> _slist) {
            this.hid = _hid;
            this.hname = _hname;
            this.cssu = _cssu;
            this.gssu = _gssu;
            this.ggsu = _ggsu;
            this.dept = _dept;
            this.grade = _grade;
            this.timet = _timet;
            this.etcinfo = _etcinfo;
            this.sublist = _slist;
        }

        public String gethid() {
            return hid;
        }

        public String gethname() {
            return hname;
        }

        public String getcssu() {
            return cssu;
        }

        public String getgssu() {
            return gssu;
        }

        public String getggsu() {
            return ggsu;
        }

        public String getdept() {
            return dept;
        }

        public String getgrade() {
            return grade;
        }

        public String gettimet() {
            return timet;
        }

        public String getetcinfo() {
            return etcinfo;
        }

        public ArrayList<SFeed> getslist() {
            return sublist;
        }

        public void sethid(String _hid) {
            this.hid = _hid;
        }

        public void sethname(String _hname) {
            this.hname = _hname;
        }

        public void setcssu(String _cssu) {
            this.cssu = _cssu;
        }

        public void setgssu(String _gssu) {
            this.gssu = _gssu;
        }

        public void setggsu(String _ggsu) {
            this.ggsu = _ggsu;
        }

        public void setdept(String _dept) {
            this.dept = _dept;
        }

        public void setgrade(String _grade) {
            this.grade = _grade;
        }

        public void settimet(String _timet) {
            this.timet = _timet;
        }

        public void setetcinfo(String _etcinfo) {
            this.etcinfo = _etcinfo;
        }

    }

    /**
     * One session of a student, built from a single weekchlist row with the same field meanings as
     * Feed but no children; its timet is the key the child click matches against stimelist.
     */
    class SFeed {
        private String hid, hname;
        private String cssu, gssu, ggsu, timet, dept, grade;
        private String etcinfo;

        public SFeed(String _hid, String _hname, String _cssu, String _gssu, String _ggsu, String _dept, String _grade, String _timet, String _etcinfo) {
            this.hid = _hid;
            this.hname = _hname;
            this.cssu = _cssu;
            this.gssu = _gssu;
            this.ggsu = _ggsu;
            this.dept = _dept;
            this.grade = _grade;
            this.timet = _timet;
            this.etcinfo = _etcinfo;
        }

        public String gethid() {
            return hid;
        }

        public String gethname() {
            return hname;
        }

        public String getcssu() {
            return cssu;
        }

        public String getgssu() {
            return gssu;
        }

        public String getggsu() {
            return ggsu;
        }

        public String getdept() {
            return dept;
        }

        public String getgrade() {
            return grade;
        }

        public String gettimet() {
            return timet;
        }

        public String getetcinfo() {
            return etcinfo;
        }


        public void sethid(String _hid) {
            this.hid = _hid;
        }

        public void sethname(String _hname) {
            this.hname = _hname;
        }

        public void setcssu(String _cssu) {
            this.cssu = _cssu;
        }

        public void setgssu(String _gssu) {
            this.gssu = _gssu;
        }

        public void setggsu(String _ggsu) {
            this.ggsu = _ggsu;
        }

        public void setdept(String _dept) {
            this.dept = _dept;
        }

        public void setgrade(String _grade) {
            this.grade = _grade;
        }

        public void settimet(String _timet) {
            this.timet = _timet;
        }

        public void setetcinfo(String _etcinfo) {
            this.etcinfo = _etcinfo;
        }
    }


    /**
     * Loads the roster for sclasslist and rebuilds m_orders, the header texts and the list. It
     * needs sclasslist and sgubun set by onResume, and all result handling happens in the response
     * callbacks of the post below.
     */
    public void listshow() {


        // With no connection the load stops here, editchk keeps its value, and onResume will
        // try again.
        if (no_internet()) {
            return;
        }


        // Cleared before the request, so a resume during or after this load does not start a
        // second one.
        editchk = 0;

        String listurl = "eindich2";


        // The same season test as the click handlers chooses season_indich over eindich2.
        if (sgubun.indexOf("season_") != -1) {
            listurl = "season_indich";
        }


        String url = Xidstory_main.MainURL(getApplicationContext(), "") + listurl;

        RequestParams params = new RequestParams();

        String encodestr = "";

        // The body is {"dridList": the ids of sclasslist in order}, encrypted and sent as key.
        // Example: sclasslist ["A","B"] gives {"dridList":["A","B"]}. sclasslist needs at least
        // one entry for the first put.
        JSONArray dridarr = new JSONArray();
        dridarr.put(sclasslist[0]);
        for (int i = 1; i < sclasslist.length; i++) {
            dridarr.put(sclasslist[i]);
        }

        JSONObject knowobj = new JSONObject();
        try {
            knowobj.put("dridList", dridarr);
        } catch (JSONException e) {
            e.printStackTrace();
        }

        try {
            encodestr = shinc.sencrypt(knowobj.toString());
        } catch (UnsupportedEncodingException e) {
            e.printStackTrace();
        }


        // Both callbacks dismiss the spinner and then remove it, so the next showDialog builds a
        // new one.
        showDialog(DEFAULT_PROGRESS_BAR);
        params.put("key", encodestr);
        AsyncHttpClient client = new AsyncHttpClient();
        // The cookie store shared through Xidstory_main carries the login session to the server.
        client.setCookieStore(Xidstory_main.myCookieStoremain);
        client.setTimeout(25 * 1000);
        client.setUserAgent(Xidstory_main.useragentstr);
        client.post(url, params, new AsyncHttpResponseHandler() {
            @SuppressWarnings("deprecation")
            @Override
            public void onFailure(int statusCode, Header[] headers, byte[] responseBody, Throwable error) {

                // On a failed request the spinner closes, a message shows, and the screen finishes
                // and returns to the one before.
                dlgProgress.dismiss();
                removeDialog(DEFAULT_PROGRESS_BAR);


                toastshow(getText(R.string.all_message1).toString());


                finish();

            }

            public void onSuccess(int statusCode, Header[] headers, byte[] responseBody) {

                dlgProgress.dismiss();
                removeDialog(DEFAULT_PROGRESS_BAR);

                String cids = "";
                if (responseBody != null) {
                    try {
                        cids = shinc.sdecrypt(new String(responseBody));
                    } catch (UnsupportedEncodingException e) {
                        e.printStackTrace();
                    }
                }

                // After the message, new JSONObject("") throws, so the catch at the end logs it
                // and the list stays unchanged.
                if (cids.equals("")) {

                    toastshow(getText(R.string.all_message1).toString());

                }
                JSONObject ymbasejson;

                // Students sort by name then id, or by id then name when sortkey is "1"; the order
                // reaches SQL as text.
                String sort_id = "sugang_student_name,sugang_student_id";
                if (Xidstory_main.sortkey.equals("1")) {
                    sort_id = "sugang_student_id,sugang_student_name";
                }

                try {
                    ymbasejson = new JSONObject(cids);

                    JSONObject obase = ymbasejson.getJSONObject("xidedu");

                    // NoLogin opens the login screen at most once per 10 seconds, timed by the
                    // shared logouttime. Example: two NoLogin replies 4 seconds apart open it
                    // once.
                    if (obase.getString("xmsg").equals("NoLogin")) {


                        if ((System.currentTimeMillis() - Xidstory_main.logouttime > 10000)) {
                            Xidstory_main.logouttime = System.currentTimeMillis();
                            Intent myintent = new Intent(getApplicationContext(), loginActivity.class);
                            myintent.putExtra("mode", "prelogin");
                            startActivity(myintent);
                        }
                    }

                    if (obase.getString("xmsg").equals("Ok")) {


                        // weekchlist is dropped and recreated on each Ok reply, so it holds only
                        // the rows of the latest reply.
                        SQLiteDatabase db_menu = openOrCreateDatabase("xid_menu", Context.MODE_PRIVATE, null);

                        db_menu.execSQL("drop table if exists weekchlist");

                        db_menu.execSQL("create table if not exists weekchlist(sun INTEGER PRIMARY KEY AUTOINCREMENT,sugang_student_id TEXT,sugang_student_name TEXT,class_room TEXT,sugang_week_info_num TEXT,sugang_date TEXT,sugang_starttime TEXT,sugang_endtime TEXT,sugang_week_total_number TEXT,sugang_week_attend_number TEXT,sugang_week_absent_number TEXT,sugang_week_late_number TEXT,sugang_week_early_number TEXT,sugang_week_none_number TEXT,sugang_week_out_number TEXT,sugang_department_name TEXT,sugang_grade TEXT,etc_info_1 TEXT);");


                        // Every insert of this reply runs in one transaction, committed by
                        // setTransactionSuccessful and endTransaction after the class loop.
                        db_menu.beginTransaction();

                        JSONArray yrarr = ymbasejson.getJSONArray("rollbookindi");

                        // One slot per class of the reply, filled at index yr inside the loop.
                        sugang_codelist = new String[yrarr.length()];
                        stimelist = new String[yrarr.length()];
                        String sugang_info_num = "";
                        String sugang_code = "";
                        String sugang_week = "";
                        String starttime_log = "";
                        String endtime_log = "";
                        String class_room = "";
                        String sugang_week_total_number = "";
                        String sugang_starttime = "";
                        String sugang_endtime = "";
                        // start time of the first class, kept for the header line
                        String first_starttime_log = "";

                        // Each class of the reply adds one row per student into weekchlist and one
                        // entry to both class arrays.
                        for (int yr = 0; yr < yrarr.length(); yr++) {

                            sugang_info_num = yrarr.getJSONObject(yr).getString("sugang_info_num");
                            sugang_code = yrarr.getJSONObject(yr).getString("sugang_code");

                            class_room = yrarr.getJSONObject(yr).getString("class_room");
                            sugang_week = yrarr.getJSONObject(yr).getString("sugang_week");

                            // Times arrive as at least four digits, hours then minutes. Example:
                            // "0930" gives "09", the hour unit, "30" and the minute unit for the
                            // header, and "09:30" for storage and the stimelist key.
                            starttime_log = yrarr.getJSONObject(yr).getString("sugang_starttime").substring(0, 2) + getText(R.string.sub3_string15).toString() + yrarr.getJSONObject(yr).getString("sugang_starttime").substring(2, 4) + getText(R.string.sub3_string16).toString();

                            endtime_log = yrarr.getJSONObject(yr).getString("sugang_endtime").substring(0, 2) + getText(R.string.sub3_string15).toString() + yrarr.getJSONObject(yr).getString("sugang_endtime").substring(2, 4) + getText(R.string.sub3_string16).toString();


                            sugang_starttime = yrarr.getJSONObject(yr).getString("sugang_starttime").substring(0, 2) + ":" + yrarr.getJSONObject(yr).getString("sugang_starttime").substring(2, 4);
                            sugang_endtime = yrarr.getJSONObject(yr).getString("sugang_endtime").substring(0, 2) + ":" + yrarr.getJSONObject(yr).getString("sugang_endtime").substring(2, 4);


                            // The class total is shown in the header only; the rows store '0' for
                            // it.
                            sugang_week_total_number = yrarr.getJSONObject(yr).getString("sugang_total_number");

                            JSONArray yrarr2 = yrarr.getJSONObject(yr).getJSONArray("sugangStudentInfoForIndichList");

                            String sugang_student_id = "";
                            String sugang_student_name = "";

                            String sugang_week_attend_number = "";
                            String sugang_week_absent_number = "";
                            String sugang_week_late_number = "";
                            String sugang_week_early_number = "";
                            String sugang_week_none_number = "";
                            String sugang_week_out_number = "";

                            String sugang_department_name = "";
                            String sugang_grade = "";

                            String etc_info_1 = "";

                            // One row per student of this class, so a student in several classes
                            // gets several rows, which become that student's children.
                            for (int k = 0; k < yrarr2.length(); k++) {

                                sugang_student_id = yrarr2.getJSONObject(k).getString("sugang_student_id");
                                sugang_student_name = yrarr2.getJSONObject(k).getString("sugang_student_name");

                                // The student's own sugang_info_num replaces the class value for
                                // this row.
                                sugang_info_num = yrarr2.getJSONObject(k).getString("sugang_info_num");

                                sugang_week_attend_number = yrarr2.getJSONObject(k).getString("attend_count");
                                sugang_week_absent_number = yrarr2.getJSONObject(k).getString("absent_count");
                                sugang_week_late_number = yrarr2.getJSONObject(k).getString("late_count");
                                sugang_week_early_number = yrarr2.getJSONObject(k).getString("early_count");
                                sugang_week_none_number = yrarr2.getJSONObject(k).getString("none_count");
                                sugang_week_out_number = yrarr2.getJSONObject(k).getString("out_count");

                                sugang_department_name = yrarr2.getJSONObject(k).getString("sugang_department_name");
                                sugang_grade = yrarr2.getJSONObject(k).getString("sugang_grade");
                                etc_info_1 = yrarr2.getJSONObject(k).getString("etc_info_1");


                                // sugang_date is stored empty and the week total as '0'; the 15
                                // bound values fill the other placeholders in column order.
                                String sqlstr = "insert into weekchlist(sugang_student_id,sugang_student_name,class_room,sugang_week_info_num,sugang_date,sugang_starttime,sugang_endtime,sugang_week_total_number,sugang_week_attend_number,sugang_week_absent_number,sugang_week_late_number,sugang_week_early_number,sugang_week_none_number,sugang_week_out_number,sugang_department_name,sugang_grade,etc_info_1) values(?,?,?,?,'',?,?,'0',?,?,?,?,?,?,?,?,?);";

                                db_menu.execSQL(sqlstr, new Object[]{sugang_student_id, sugang_student_name, class_room, sugang_info_num, sugang_starttime, sugang_endtime, sugang_week_attend_number, sugang_week_absent_number, sugang_week_late_number, sugang_week_early_number, sugang_week_none_number, sugang_week_out_number, sugang_department_name, sugang_grade, etc_info_1});
                                // Logs the statement text only, not its bound values.
                                Log.e("sql", sqlstr);
                            }


                            String week_name = "";
                            // sugang_week "1" to "7" picks sub3_string1 to sub3_string7; any other
                            // value leaves the day name empty.
                            if (sugang_week.equals("1")) {
                                week_name = getText(R.string.sub3_string1).toString();
                            }
                            if (sugang_week.equals("2")) {
                                week_name = getText(R.string.sub3_string2).toString();
                            }
                            if (sugang_week.equals("3")) {
                                week_name = getText(R.string.sub3_string3).toString();
                            }
                            if (sugang_week.equals("4")) {
                                week_name = getText(R.string.sub3_string4).toString();
                            }
                            if (sugang_week.equals("5")) {
                                week_name = getText(R.string.sub3_string5).toString();
                            }
                            if (sugang_week.equals("6")) {
                                week_name = getText(R.string.sub3_string6).toString();
                            }
                            if (sugang_week.equals("7")) {
                                week_name = getText(R.string.sub3_string7).toString();
                            }

                            // Both arrays are indexed by class position yr. The child click
                            // handler finds a session's class by its time span in stimelist.
                            sugang_codelist[yr] = sugang_code;
                            stimelist[yr] = sugang_starttime + "~" + sugang_endtime;

                            // Keeps the start of the first class, so the header spans from the
                            // first class's start.
                            if (first_starttime_log.equals("")) {
                                first_starttime_log = starttime_log;
                            }

                            // The header is rewritten for each class, so after the loop it shows
                            // the last class's day, room and total, with the first class's start
                            // and the last class's end. Example: classes 09:00 to 10:30 and 13:00
                            // to 14:30 show 09:00 to 14:30 in unit form.
                            maintext3.setText("> " + getText(R.string.sub3_string11).toString() + " : " + week_name + " " + first_starttime_log + "~" + endtime_log);
                            maintext4.setText("> " + getText(R.string.sub3_string12).toString() + " : " + class_room);
                            maintext5.setText("> " + getText(R.string.sub3_string13).toString() + " : " + sugang_week_total_number + " " + getText(R.string.sub3_string14).toString());

                        }
                        db_menu.setTransactionSuccessful();
                        db_menu.endTransaction();


                        // m_orders is rebuilt from the table rather than the JSON, so the SQL
                        // grouping and sort decide the group order.
                        m_orders = new ArrayList<Feed>(1);

                        // Grouping by student id yields one row per student, ordered by sort_id;
                        // SQLite takes the other columns from one of that student's rows, so the
                        // Feed's counts and times are those of one session.
                        Cursor kc13 = db_menu.rawQuery("select sugang_student_id,sugang_student_name,sugang_week_info_num,sugang_week_attend_number,sugang_week_absent_number,sugang_week_late_number,sugang_week_early_number,sugang_starttime,sugang_endtime,sugang_date,sugang_department_name,sugang_grade,etc_info_1 from weekchlist group by sugang_student_id order by " + sort_id, null);
                        kc13.moveToFirst();
                        for (int xx = 0; xx < kc13.getCount(); xx++) {

                            ArrayList<SFeed> subFeeds = new ArrayList<SFeed>(1);

                            // Each student's sessions come from a second query on that id, sorted
                            // by the "HH:MM" start text, which sorts in time order because hours
                            // have two digits.
                            Cursor kc14 = db_menu.rawQuery("select sugang_student_id,sugang_student_name,sugang_week_info_num,sugang_week_attend_number,sugang_week_absent_number,sugang_week_late_number,sugang_week_early_number,sugang_starttime,sugang_endtime,sugang_date,sugang_department_name,sugang_grade,etc_info_1 from weekchlist where sugang_student_id=? order by sugang_starttime", new String[]{kc13.getString(0)});
                            kc14.moveToFirst();
                            for (int yy = 0; yy < kc14.getCount(); yy++) {
                                // ggsu is late plus early. Example: late "1" and early "2" give
                                // "3". Both counts must parse as integers.
                                subFeeds.add(new SFeed(kc14.getString(0), kc14.getString(1), kc14.getString(3), kc14.getString(4), Integer.toString(Integer.parseInt(kc14.getString(5)) + Integer.parseInt(kc14.getString(6))), kc14.getString(10), kc14.getString(11), kc14.getString(7) + "~" + kc14.getString(8), kc14.getString(12)));
                                kc14.moveToNext();
                            }
                            kc14.close();
                            m_orders.add(new Feed(kc13.getString(0), kc13.getString(1), kc13.getString(3), kc13.getString(4), Integer.toString(Integer.parseInt(kc13.getString(5)) + Integer.parseInt(kc13.getString(6))), kc13.getString(10), kc13.getString(11), kc13.getString(7) + "~" + kc13.getString(8), kc13.getString(12), subFeeds));
                            kc13.moveToNext();
                        }
                        kc13.close();

                        db_menu.close();


                        // The listeners go in before any expandGroup below, so every expansion is
                        // recorded in groupStatus.
                        setListEvent();

                        mylistview.setDividerHeight(1);
                        // Setting the adapter again makes the list read the rebuilt m_orders from
                        // scratch.
                        mylistview.setAdapter(m_adapter);
                        m_adapter.notifyDataSetChanged();

                        // reloadchk is 0 only on the first load after onCreate. Then groupStatus
                        // is sized to the current group count, and every group is expanded, which
                        // sets each entry to 1 through the expand listener. Later loads keep
                        // groupStatus, grown by collapsed entries when groups were added, and
                        // re-expand only the groups still marked 1.
                        if (reloadchk == 0) {
                            groupStatus = new int[m_orders.size()];
                            reloadchk = 1;
                            for (int i = 0; i < m_orders.size(); i++) {
                                mylistview.expandGroup(i);
                            }
                        } else if (groupStatus.length < m_orders.size()) {
                            groupStatus = Arrays.copyOf(groupStatus, m_orders.size());
                        }

                        // On the first load this repeats expansions already done above; on later
                        // loads it restores the groups that were open before.
                        for (int i = 0; i < m_orders.size(); i++) {
                            // New groups past the old length are 0, so they stay collapsed.
                            if (groupStatus != null && groupStatus[i] == 1) {
                                mylistview.expandGroup(i);
                            }
                        }
                        // Returns the list to where it was when a row was last tapped.
                        mylistview.setSelection(listpos);

                    }

                } catch (JSONException e) {
                    Log.e("shin", e.getMessage());
                }

            }
        });
    }

    /**
     * Installs listeners that copy every expand and collapse into groupStatus; listshow calls it
     * on each load, replacing the previous pair. While groupStatus is null nothing is recorded.
     */
    private void setListEvent() {
        mylistview.setOnGroupExpandListener(new OnGroupExpandListener() {

            @Override
            public void onGroupExpand(int groupPosition) {
                if (groupStatus != null) {
                    groupStatus[groupPosition] = 1;
                }
                Log.e("click", "1");
            }
        });
        mylistview.setOnGroupCollapseListener(new OnGroupCollapseListener() {

            @Override
            public void onGroupCollapse(int groupPosition) {
                if (groupStatus != null) {
                    groupStatus[groupPosition] = 0;
                }
                Log.e("click", "0");
            }
        });
    }

    /**
     * Builds the spinner for showDialog(DEFAULT_PROGRESS_BAR) and keeps it in dlgProgress for the
     * callbacks. Other ids go to the base class.
     */
    @Override
    protected Dialog onCreateDialog(int id) {
        switch (id) {
            case DEFAULT_PROGRESS_BAR:


                dlgProgress = new ProgressDialog(this);
                dlgProgress.setMessage(getText(R.string.all_message3).toString());
                dlgProgress.setIndeterminate(true);
                dlgProgress.setProgressStyle(ProgressDialog.STYLE_SPINNER);
                // Being cancelable, the spinner can be closed with back, which only hides it; this
                // code does not cancel the request.
                dlgProgress.setCancelable(true);

                return dlgProgress;

            default:
                return super.onCreateDialog(id);
        }
    }

    // Returns true (and shows a message) when neither mobile data nor Wi-Fi is connected
    public boolean no_internet() {
        // When the mobile entry is missing or has no state, only Wi-Fi decides. Any exception,
        // such as a missing Wi-Fi entry, returns false, so the load goes ahead as if connected.
        try {

            ConnectivityManager manager = (ConnectivityManager) this.getSystemService(Context.CONNECTIVITY_SERVICE);

            if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE) != null && manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() != null) {

                if (manager.getNetworkInfo(ConnectivityManager.TYPE_MOBILE).getState() == NetworkInfo.State.CONNECTED
                        || manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {

                    return false;
                } else {
                    toastshow(getText(R.string.chmsg_str4).toString());
                    
                    return true;
                }
            } else {
                if (manager.getNetworkInfo(ConnectivityManager.TYPE_WIFI).getState() == NetworkInfo.State.CONNECTED) {
                    return false;

                } else {
                    toastshow(getText(R.string.chmsg_str4).toString());
                    
                    return true;
                }
            }

        } catch (Exception e) {
            return false;
        }
    }

    /**
     * Returns false so a touch passed here is not consumed and keeps its normal handling.
     */
    @Override
    public boolean onTouch(View v, MotionEvent event) {
        return false;
    }


}
