package fes.org.in.det_Meghalaya.form;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import b.b.k.c_2;
import b.g.f.l.d_2;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import d.c.a.g_2;

import app.registration.DataHelper;

import fes.org.in.agri_mis.R;

// This class represents the activity for displaying and editing user profile information.
public class Activity_profile extends c_2 {

    public FloatingActionButton editFab;
    public Button updateButton;
    public ImageView profileImage;
    public TextView nameView;
    public EditText phoneField;
    public String userName;

    public String phone;

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.profile_ui);

        nameView = (TextView) findViewById(R.id.name);

        phoneField = (EditText) findViewById(R.id.phone);


        profileImage = (ImageView) findViewById(R.id.imageview_account_profile);


        // The phone number is read-only until the edit button is pressed.
        phoneField.setEnabled(false);


        editFab = (FloatingActionButton) findViewById(R.id.floatingActionButton);


        updateButton = (Button) findViewById(R.id.update);

        // Values come from the registration store. A null value shows as empty text in the view.
        userName = DataHelper.getRegistrationString(getApplicationContext(), "name");
        phone = DataHelper.getRegistrationString(getApplicationContext(), "phone");


        nameView.setText(userName);
        phoneField.setText(phone);

        DataHelper.getRegistrationString(getApplicationContext(), "password");

        // Sets a click listener for the edit button, which enables editing of user information.
        editFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                updateButton.setVisibility(View.VISIBLE);
                phoneField.setEnabled(true);
            }
        });

        // The profile picture always comes from this fixed remote address, not from the
        // registration data.
        String url = "https://image.ibb.co/gnMYNy/download.jpg";

        // Load the profile picture and show it as a circular image
        d.c.a.b_2<String> request = g_2
                .p(getApplicationContext())
                .t(url)
                .z();
        request.p();
        request.h(new d.c.a.r.h.b_2(profileImage) {
                    @Override
                    public void p(Bitmap res) {
                        b.g.f.l.c_2 drawable = d_2.a(getApplicationContext().getResources(), res);
                        if (Build.VERSION.SDK_INT >= 9) {
                            drawable.e(true);
                        }
                        // The image view is set only when the bitmap arrives. Until then it keeps
                        // its layout image.
                        profileImage.setImageDrawable(drawable);
                    }
                });
    }
}
