/*
 * Runs the member login screen. After confirming a network and five runtime permissions, it sends
 * members whose stored login status is "1" straight to MemberMainActivity and shows the login form
 * to everyone else. A login posts email and password to ValidateMemberLogin on a background thread
 * and hands the parsed fields to a main-thread Handler. On status "1" that Handler calls
 * RegisterDevice with the stored device token and member code. Only when that second call answers
 * "1" are the held temp fields written to shared preferences and the member screen opened;
 * failures at either step go to an error Handler.
 */
package com.norvivia.abn;

import android.app.AlertDialog;
import android.app.ProgressDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.PackageManager;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.preference.PreferenceManager;
import android.support.design.widget.Snackbar;
import android.support.v4.app.ActivityCompat;
import android.support.v4.content.ContextCompat;
import android.support.v7.app.AppCompatActivity;
import android.util.Log;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.Toast;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.net.HttpURLConnection;
import java.net.URL;
import java.net.URLConnection;
import java.util.Iterator;
import java.util.TimerTask;

import org.json.simple.JSONObject;

public class MainActivity extends AppCompatActivity {

    private static final String TAG = "MainActivity";

    /**
     * Action endpoint prefix; each request appends its action name and any query parameters.
     */
    private static String phpUrl = Constants.KEYS.phpurl;

    /**
     * Lets onRequestPermissionsResult recognise answers from both requestPermission and the
     * rationale dialog's retry.
     */
    private static final int PERMISSION_REQUEST_CODE = 200;  //Request code for the permission callback

    private EditText mLoginEmail, mLoginPwd;
    private Button mLoginButton;

    private SharedPreferences mPrefs;
    /**
     * The non-temp member fields are written by worker threads. The temp fields are filled on the
     * main thread from the Handler bundle and saved only after device registration succeeds, so a
     * failed registration leaves stored preferences unchanged.
     */
    private String memberName, loginStatus, memberIntCode, memberType, memberStatus,mDeviceToken,tempLoginStatus,tempMemberIntCode,tempMemberType,tempMemberStatus,tempMemberName,registerMessage,memberPicture,tempMemberPicture;


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        mPrefs = PreferenceManager.getDefaultSharedPreferences(getApplicationContext());
        // Reads the token saved under DEVICE_TOKEN, falling back to an empty string when none
        // exists; it is later sent to RegisterDevice.
        mDeviceToken = mPrefs.getString(Constants.KEYS.DEVICE_TOKEN,"");
        Log.d(TAG,"DeviceToken--->"+mDeviceToken);

        // Offline: only the reload screen is shown, and its button recreates the activity so
        // onCreate runs every check again.
        if (!DetectConnection.checkInternetConnection(MainActivity.this)){
            Toast.makeText(getApplicationContext(),"No Network Connection",Toast.LENGTH_LONG).show();
            setContentView(R.layout.reload_page);
            ImageButton reloadpage = findViewById(R.id.reloadBtn);
            reloadpage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recreate();
                }
            });
        }
        else {
            // If onCreate returns early for missing permissions below, this reload screen stays
            // visible with its retry button.
            setContentView(R.layout.reload_page);
            ImageButton reloadpage = findViewById(R.id.reloadBtn);
            reloadpage.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    recreate();
                }
            });
            checkPermission();

            // When any permission is missing, the system request is shown and onCreate stops;
            // onRequestPermissionsResult recreates the activity once all five are granted.
            if (!checkPermission()) {
                requestPermission();
                return;
            }

            // Only the exact string "1" counts as logged in; the empty default or any other stored
            // value leads to the login form.
            String checklogin = mPrefs.getString(Constants.KEYS.MEMBER_LOGIN_STATUS, "");
            Log.d(TAG,"checklogin----->"+checklogin);
            if (checklogin.equals("1")){
                // MainActivity is not finished here, so it stays below MemberMainActivity on the
                // back stack.
                startActivity(new Intent(MainActivity.this, MemberMainActivity.class));
            }else{
                setContentView(R.layout.login_page);
                mLoginEmail = findViewById(R.id.login_email);
                mLoginPwd = findViewById(R.id.login_password);

                mLoginButton = findViewById(R.id.login_button);
                // The listener is attached only on this branch, so mLoginEmail and mLoginPwd are
                // always set when it runs.
                mLoginButton.setOnClickListener(onClickListenerMainActivity);
            }
        }
    }// end oncreate


    /**
     * Shared click handler that acts only on the login button id; clicks from other views do
     * nothing.
     */
    View.OnClickListener onClickListenerMainActivity = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            //LoginButton
            if (v.getId() == R.id.login_button) {

                final String memEmailStr = mLoginEmail.getText().toString();
                final String memPwdStr = mLoginPwd.getText().toString();

                // Email is checked before password, so with both empty only the email field is
                // flagged.
                if (memEmailStr.isEmpty()) {
                    mLoginEmail.setError("Required");
                    Snackbar.make(findViewById(R.id.login_page), "Please enter your Email", Snackbar.LENGTH_LONG).show();
                }
                else if (memPwdStr.isEmpty()) {
                    mLoginPwd.setError("Required");
                    Snackbar.make(findViewById(R.id.login_page), "Please enter your Password", Snackbar.LENGTH_LONG).show();
                }
                else {
                    final ProgressDialog prBuilder = new ProgressDialog(MainActivity.this);
                    // Not cancelable, so the dialog stays until one of the two Handlers below
                    // dismisses it.
                    prBuilder.setCancelable(false);
                    prBuilder.setTitle("Authenticating");
                    prBuilder.setMessage("Connecting to Server...");
                    prBuilder.show();

                    // A Handler built with no arguments binds to the creating thread's Looper,
                    // here the main thread, so handleMessage may touch views while the worker
                    // thread only sends messages.
                    final Handler errorhandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            super.handleMessage(msg);
                            prBuilder.dismiss();
                            Snackbar.make(findViewById(R.id.login_page), "Unable to Connect! Please check your Internet Connection.",Snackbar.LENGTH_LONG).show();
                        }
                    };

                    final Handler statushandler = new Handler() {
                        @Override
                        public void handleMessage(Message msg) {
                            prBuilder.dismiss();
                            super.handleMessage(msg);
                            Bundle b = msg.getData();
                            // Holds the worker's results in the temp fields, which the
                            // RegisterDevice success handler later saves to preferences.
                            tempLoginStatus = b.getString("loginStatus").toString();
                            tempMemberIntCode = b.getString("memberIntCode").toString();
                            tempMemberType = b.getString("memberType").toString();
                            tempMemberStatus = b.getString("memberStatus").toString();
                            tempMemberName = b.getString("memberName").toString();
                            tempMemberPicture = b.getString("memberPicture").toString();

                            // Any status other than "1" shows the failure snackbar and stores
                            // nothing.
                            if (tempLoginStatus.equals("1")) {

                                // Device registration is chained here, so a login completes only
                                // after the server also accepts the device token.
                                RegisterDeviceForAlerts(mDeviceToken,tempMemberIntCode);
                            } else {
                                Snackbar.make(findViewById(R.id.login_page), "Login Failed! Please enter the correct credentials.", Snackbar.LENGTH_LONG).show();
                            }
                        }
                    };

                    // The TimerTask serves only as the thread's Runnable; network I/O has to run
                    // off the main thread on Android.
                    Thread thread = new Thread(new TimerTask() {
                        @Override
                        public void run() {

                            String calling_address = phpUrl + "ValidateMemberLogin";
                            String credentials = "member_email="+Uri.encode(memEmailStr)+"&member_pwd="+Uri.encode(memPwdStr);
                            System.out.println("Calling URL-------->" + calling_address);
                            String frmserver = "";

                            try {
                                URL obj = new URL(calling_address);
                                System.out.println("URL------------>" + obj.getPath());
                                URLConnection conn = obj.openConnection();
                                conn.addRequestProperty("User-Agent", "");
                                // With output enabled, HttpURLConnection sends a POST carrying the
                                // credentials as its body.
                                conn.setDoOutput(true);
                                HttpURLConnection httpConn = null;

                                if ((conn instanceof HttpURLConnection)) {
                                    httpConn = (HttpURLConnection) conn;
                                } else {
                                    System.out.println("Please enter a valid HTTP URL");
                                }

                                OutputStream out = httpConn.getOutputStream();
                                out.write(credentials.getBytes("UTF-8"));
                                out.close();
                                // Joins response lines without separators; JSON parses the same,
                                // since line breaks between tokens are only whitespace.
                                BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                                String line;

                                while ((line = reader.readLine()) != null) {
                                    frmserver = frmserver + line;
                                }
                                reader.close();
                                httpConn.disconnect();

                                // Parses the whole response. The "status" argument is not used for
                                // lookup, and the loop below visits every top-level entry, e.g.
                                // {"status":{"login_status":"1",...}}.
                                JSONObject loginJsonResp = JsonFetch.getJsonObject("status",frmserver);
                                Iterator<?> it = loginJsonResp.keySet().iterator();

                                // With several entries, each overwrites the fields and the last
                                // one iterated wins. A non-object value or a missing field throws
                                // into the catch below, which reports a connection error.
                                while(it.hasNext())   {

                                    JSONObject data = (JSONObject) loginJsonResp.get(it.next());
                                    loginStatus = data.get("login_status").toString();
                                    memberIntCode = data.get("member_int_code").toString();
                                    memberType = data.get("member_type").toString();
                                    memberStatus = data.get("member_status").toString();
                                    memberName = data.get("member_name").toString();
                                    // The picture path is the only value trimmed of surrounding
                                    // whitespace.
                                    memberPicture = data.get("member_pic").toString().trim();
                                }

                                Message msg = new Message();
                                Bundle b = new Bundle();
                                b.putString("loginStatus",loginStatus);
                                b.putString("memberIntCode",memberIntCode);
                                b.putString("memberType",memberType);
                                b.putString("memberStatus",memberStatus);
                                b.putString("memberName",memberName);
                                b.putString("memberPicture",memberPicture);
                                msg.setData(b);
                                // Queues the results for statushandler on the main thread, where
                                // the UI is updated.
                                statushandler.sendMessage(msg);

                            } catch(Exception e) {
                                // Any failure, from connecting to reading the JSON fields, is
                                // reported to the user as a connection problem.
                                errorhandler.sendEmptyMessage(0);
                                System.out.println("ValidateMemberLogin Exception------------>" + e.getMessage());
                                e.printStackTrace();
                            }
                        }

                    });
                    thread.setPriority(Thread.MAX_PRIORITY);
                    thread.start();
                }
            }
        }
    };

    //Checks that all required permissions are granted
    private boolean checkPermission() {
        // Each check returns PERMISSION_GRANTED or PERMISSION_DENIED; the method is true only when
        // all five are granted.
        int result = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.ACCESS_NETWORK_STATE);
        int result1 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.INTERNET);
        int result2 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.READ_EXTERNAL_STORAGE);
        int result3 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.CAMERA);
        int result4 = ContextCompat.checkSelfPermission(getApplicationContext(), android.Manifest.permission.WRITE_EXTERNAL_STORAGE);
        return result == PackageManager.PERMISSION_GRANTED &&
                result1 == PackageManager.PERMISSION_GRANTED &&
                result2 == PackageManager.PERMISSION_GRANTED &&
                result3 == PackageManager.PERMISSION_GRANTED &&
                result4 == PackageManager.PERMISSION_GRANTED;

    }

    private void requestPermission() {
        // This array order fixes the grantResults indices read in onRequestPermissionsResult: 0
        // network state, 1 internet, 2 read storage, 3 write storage, 4 camera.
        ActivityCompat.requestPermissions(this, new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.INTERNET,android.Manifest.permission.READ_EXTERNAL_STORAGE,android.Manifest.permission.WRITE_EXTERNAL_STORAGE,android.Manifest.permission.CAMERA}, PERMISSION_REQUEST_CODE);
    }
    @Override
    public void onRequestPermissionsResult(int requestCode, String permissions[], int[] grantResults) {
        switch (requestCode) {
            case PERMISSION_REQUEST_CODE:
                // An empty result array, which the system returns when the request is interrupted,
                // is ignored and leaves the reload screen in place.
                if (grantResults.length > 0) {
                    boolean networkStateAccepted = grantResults[0]==PackageManager.PERMISSION_GRANTED;
                    boolean internetAccepted = grantResults[1]==PackageManager.PERMISSION_GRANTED;
                    boolean readStorageAccepted = grantResults[2]==PackageManager.PERMISSION_GRANTED;
                    boolean writeStorageAccepted = grantResults[3]==PackageManager.PERMISSION_GRANTED;
                    boolean cameraAccepted = grantResults[4]==PackageManager.PERMISSION_GRANTED;

                    if (networkStateAccepted && internetAccepted && readStorageAccepted && writeStorageAccepted && cameraAccepted){

                        Toast.makeText(getApplicationContext(), "Permissions Granted. Thank You.", Toast.LENGTH_SHORT).show();
                        // Recreating reruns onCreate, which now passes the permission check and
                        // goes on to the stored login state.
                        recreate();

                    } else {
                        Toast.makeText(getApplicationContext(), "Permission Denied, Please grant all the permissions to continue.", Toast.LENGTH_LONG).show();

                        // shouldShowRequestPermissionRationale exists only from API 23 onward.
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                            // The network-state permission alone decides between the rationale
                            // dialog and the settings snackbar.
                            if (shouldShowRequestPermissionRationale(android.Manifest.permission.ACCESS_NETWORK_STATE)) {
                                showMessageOKCancel("Unable to proceed. Please grant all the permissions to continue.",
                                        new DialogInterface.OnClickListener() {
                                            @Override
                                            public void onClick(DialogInterface dialog, int which) {
                                                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                                                    // OK re-requests all five permissions in the same
                                                    // order, so the answer returns here with the same
                                                    // indices.
                                                    requestPermissions(new String[]{android.Manifest.permission.ACCESS_NETWORK_STATE, android.Manifest.permission.INTERNET, android.Manifest.permission.READ_EXTERNAL_STORAGE, android.Manifest.permission.WRITE_EXTERNAL_STORAGE, android.Manifest.permission.CAMERA},
                                                            PERMISSION_REQUEST_CODE);
                                                }
                                            }
                                        });
                            } else {
                                // When no rationale is due, the snackbar's Settings action opens
                                // this app's system settings page so the permissions can be
                                // granted there.
                                Snackbar.make(findViewById(android.R.id.content), "Permissions can be granted in Settings.", Snackbar.LENGTH_LONG)
                                        .setAction("Settings", new OpenSettingsListener()).show();
                            }

                        }
                    }
                }
                break;
        }
    }

    //Shows a dialog with OK and Cancel options
    private void showMessageOKCancel(String message, DialogInterface.OnClickListener okListener) {
        // Cancel has no listener, so it only closes the dialog and leaves the reload screen
        // showing.
        new AlertDialog.Builder(MainActivity.this)
                .setMessage(message)
                .setPositiveButton("OK", okListener)
                .setNegativeButton("Cancel", null)
                .create()
                .show();
    }

    //Opens this app's details page in the system settings
    public class OpenSettingsListener implements View.OnClickListener {
        @Override
        public void onClick(View view) {
            Intent intent = new Intent();
            intent.setAction(android.provider.Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
            // A package URI naming this app selects its own details page.
            Uri uri = Uri.fromParts("package", getPackageName(), null);
            intent.setData(uri);
            startActivity(intent);

        }
    }

    /**
     * Runs on the main thread from the login handler and needs the temp fields already filled,
     * because its success handler saves them.
     */
    private void RegisterDeviceForAlerts(final String token, final String memIntCode) {

        final ProgressDialog prBuilder = new ProgressDialog(MainActivity.this);
        prBuilder.setCancelable(false);
        prBuilder.setTitle("Loading");
        prBuilder.setMessage("Please Wait...");
        prBuilder.show();

        final Handler error_handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                prBuilder.dismiss();
                Toast.makeText(getApplicationContext(), "Connection Failed. Please check your network connection.", Toast.LENGTH_LONG).show();
            }
        };

        final Handler statushandler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                super.handleMessage(msg);
                prBuilder.dismiss();
                Bundle b = msg.getData();
                // Only the string "1" counts as registered; anything else shows a failure and
                // saves nothing.
                if (b.getString("register_message").equals("1")) {

                    // Each value is written through its own editor. Once login status "1" is
                    // stored, later launches skip the form in onCreate.
                    mPrefs.edit().putString(Constants.KEYS.MEMBER_LOGIN_STATUS, tempLoginStatus).apply();
                    mPrefs.edit().putString(Constants.KEYS.MEMBER_INT_CODE, tempMemberIntCode).apply();
                    mPrefs.edit().putString(Constants.KEYS.MEMBER_TYPE, tempMemberType).apply();
                    mPrefs.edit().putString(Constants.KEYS.MEMBER_STATUS, tempMemberStatus).apply();
                    mPrefs.edit().putString(Constants.KEYS.MEMBER_NAME, tempMemberName).apply();
                    mPrefs.edit().putString(Constants.KEYS.MEMBER_PICTURE, tempMemberPicture).apply();
                    Toast.makeText(getApplicationContext(), "Logged in Successfully", Toast.LENGTH_SHORT).show();
                    // Finishing removes the login screen from the back stack, so pressing back on
                    // the member screen does not return here.
                    finish();
                    Intent i = new Intent(MainActivity.this, MemberMainActivity.class);
                    startActivity(i);

                } else {
                    Snackbar.make(findViewById(R.id.login_page), "Login Failed!", Snackbar.LENGTH_LONG).show();
                }
            }
        };

        Thread thread = new Thread(new TimerTask() {
            @Override
            public void run() {

                // Parameters go in a GET query string; with code 42 and token abc it ends
                // "RegisterDevice&member_int_code=42&token=abc&device_type=android".
                String calling_address = phpUrl + "RegisterDevice&member_int_code="+memIntCode+"&token="+token+"&device_type=android";
                System.out.println("Calling URL-------->" + calling_address);
                String frmserver = "";

                try {
                    URL obj = new URL(calling_address);
                    System.out.println("URL------------>" + obj);
                    URLConnection conn = obj.openConnection();
                    conn.addRequestProperty("User-Agent", "");
                    HttpURLConnection httpConn = null;

                    if ((conn instanceof HttpURLConnection)) {
                        httpConn = (HttpURLConnection) conn;
                    } else {
                        System.out.println("Please enter a valid HTTP URL");
                    }

                    BufferedReader reader = new BufferedReader(new InputStreamReader(httpConn.getInputStream()));
                    String line;

                    while ((line = reader.readLine()) != null) {
                        frmserver = frmserver + line;
                    }
                    reader.close();
                    httpConn.disconnect();

                    // The "result" argument is not used for lookup; every top-level object is read
                    // for its message, and the last one wins.
                    JSONObject registerDeviceJsonResp = JsonFetch.getJsonObject("result",frmserver);
                    Iterator<?> it = registerDeviceJsonResp.keySet().iterator();

                    while(it.hasNext())  {

                        JSONObject data = (JSONObject) registerDeviceJsonResp.get(it.next());
                        registerMessage = data.get("message").toString();
                    }

                    Message msg = new Message();
                    Bundle b = new Bundle();
                    b.putString("register_message",registerMessage);
                    msg.setData(b);
                    statushandler.sendMessage(msg);

                } catch(Exception e) {
                    error_handler.sendEmptyMessage(0);
                    System.out.println("RegisterDevice Exception ------------>" + e.getMessage());
                    e.printStackTrace();
                }
            }

        });
        thread.setPriority(Thread.MAX_PRIORITY);
        thread.start();
    }

    /**
     * The public View-argument signature fits an XML onClick handler; it opens the sign-up WebView
     * on top of the login screen.
     */
    public void createMemberAccount(View view) {
        startActivity(new Intent(MainActivity.this, CreateAccountActivity.class));
    }


    @Override
    public void onBackPressed() {
        super.onBackPressed();
        // Runs after the default back handling has been invoked for this activity.
        Toast.makeText(getApplicationContext(),"Press BACK again to exit",Toast.LENGTH_SHORT).show();
    }
}
