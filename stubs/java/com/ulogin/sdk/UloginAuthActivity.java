// Stand-in for the uLogin sign-in SDK screen: lists the requested providers, asks for the
// mandatory and optional fields and returns what was typed as the "com.ulogin.sdk.userdata"
// HashMap (optional fields only when filled in).
package com.ulogin.sdk;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.ScrollView;

import java.util.ArrayList;
import java.util.HashMap;

/**
 * Unlike the real uLogin SDK, which signs the user in through the chosen provider online, this
 * stub builds a local form from the intent extras and contacts no network.
 */
public class UloginAuthActivity extends Activity {
    private RadioGroup rgProviders;
    private ArrayList<EditText> fields = new ArrayList<EditText>();
    private ArrayList<EditText> optional = new ArrayList<EditText>();

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        LinearLayout layout = new LinearLayout(this);
        layout.setOrientation(LinearLayout.VERTICAL);
        rgProviders = new RadioGroup(this);
        for (String provider : getIntent().getStringArrayListExtra("com.ulogin.sdk.providers")) {
            RadioButton rb = new RadioButton(this);
            rb.setId(View.generateViewId());
            rb.setText(provider);
            rb.setTag(provider);
            rgProviders.addView(rb);
            if (rgProviders.getCheckedRadioButtonId() == -1) rgProviders.check(rb.getId());
        }
        layout.addView(rgProviders);
        for (String field : getIntent().getStringArrayListExtra("com.ulogin.sdk.fields")) {
            fields.add(addField(layout, field));
        }
        for (String field : getIntent().getStringArrayListExtra("com.ulogin.sdk.optional")) {
            optional.add(addField(layout, field));
        }
        Button ok = new Button(this);
        ok.setText("OK");
        ok.setTag("ok");
        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                HashMap<String, String> userdata = new HashMap<String, String>();
                for (EditText et : fields) {
                    String value = et.getText().toString().trim();
                    if (value.length() == 0) {
                        et.setError("Заполните поле");
                        return;
                    }
                    userdata.put((String) et.getTag(), value);
                }
                for (EditText et : optional) {
                    String value = et.getText().toString().trim();
                    if (value.length() > 0) {
                        userdata.put((String) et.getTag(), value);
                    }
                }
                RadioButton rb = (RadioButton) findViewById(rgProviders.getCheckedRadioButtonId());
                userdata.put("network", rb.getText().toString());
                setResult(RESULT_OK, new Intent().putExtra("com.ulogin.sdk.userdata", userdata));
                finish();
            }
        });
        layout.addView(ok);
        Button cancel = new Button(this);
        cancel.setText("Отмена");
        cancel.setTag("cancel");
        cancel.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                onBackPressed();
            }
        });
        layout.addView(cancel);
        ScrollView scrollView = new ScrollView(this);
        scrollView.addView(layout);
        setContentView(scrollView);
    }

    private EditText addField(LinearLayout layout, String field) {
        EditText et = new EditText(this);
        et.setTag(field);
        et.setHint(field);
        layout.addView(et);
        return et;
    }

    @Override
    public void onBackPressed() {
        HashMap<String, String> userdata = new HashMap<String, String>();
        userdata.put("error", "canceled");
        setResult(RESULT_CANCELED, new Intent().putExtra("com.ulogin.sdk.userdata", userdata));
        finish();
    }
}
