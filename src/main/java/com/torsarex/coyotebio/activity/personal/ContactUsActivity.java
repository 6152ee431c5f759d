/*
 * Contact screen built on a plain Activity rather than BaseActivity, so it sets up its own
 * untitled window and translucent status bar. It shows a phone number, places a call to it from a
 * dial button and closes from a finish button.
 */
package com.torsarex.coyotebio.activity.personal;

import android.annotation.TargetApi;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.torsarex.coyotebio.R;

public class ContactUsActivity extends Activity {
    public static void actionStart(Context context) {
        Intent i = new Intent(context, ContactUsActivity.class);
        context.startActivity(i);
    }

    private TextView phone;

    @Override
    @TargetApi(19)
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // Window features must be requested before setContentView adds content, or Android throws.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.activity_contact_us);

        phone = (TextView) findViewById(R.id.phone);
        phone.setText("010-00000000");
        // The translucent status flag exists from KitKat on; @TargetApi(19) only silences lint, so
        // this runtime check keeps older devices off it.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.KITKAT) {
            getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
        }

    }

    /**
     * Uses ACTION_CALL, which places the call directly and needs the CALL_PHONE permission; the
     * number matches the one shown.
     */
    public void onDial(View v) {
        startActivity(new Intent("android.intent.action.CALL", Uri.parse("tel:" + "010-00000000")));
    }
    /**
     * Like onDial, takes a View, the signature a layout android:onClick attribute calls.
     */
    public void onFinish(View v) {
        finish();
    }
}
