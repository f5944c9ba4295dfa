/*
 * Shows the registered name and phone number, lets the user edit the phone number, and displays a
 * profile picture fetched over the network as a circle. The phone field starts disabled. The
 * floating button enables it and reveals the update button, which writes the number to the
 * "Registration" preferences, then disables the field and hides itself again. The name is shown in
 * a TextView and is not editable here.
 */
package fes.org.in.det_Meghalaya.form;

import android.graphics.Bitmap;
import android.os.Build;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.EditText;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.core.graphics.drawable.RoundedBitmapDrawableFactory;

import com.google.android.material.floatingactionbutton.FloatingActionButton;

import com.bumptech.glide.Glide;

import app.registration.FesDataHelper;

import fes.org.in.agri_mis.R;

// This class represents the activity for displaying and editing user profile information.
public class Activity_profile extends AppCompatActivity {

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

        nameView = findViewById(R.id.name);

        phoneField = findViewById(R.id.phone);


        profileImage = findViewById(R.id.imageview_account_profile);


        phoneField.setEnabled(false);


        editFab = findViewById(R.id.floatingActionButton);


        updateButton = findViewById(R.id.update);

        // The values are read once, in onCreate. After an update, the stored number is read again
        // only when the activity is created again.
        userName = FesDataHelper.getRegistrationString(getApplicationContext(), "name");
        phone = FesDataHelper.getRegistrationString(getApplicationContext(), "phone");


        nameView.setText(userName);
        phoneField.setText(phone);

        FesDataHelper.getRegistrationString(getApplicationContext(), "password");

        // Sets a click listener for the edit button, which enables editing of user information.
        editFab.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {

                updateButton.setVisibility(View.VISIBLE);
                phoneField.setEnabled(true);
            }
        });

        // Stores the edited phone number in the registration store and locks the field again.
        updateButton.setOnClickListener(new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // commit writes synchronously. The text is stored exactly as typed, so an empty
                // field stores an empty string.
                getSharedPreferences("Registration", MODE_PRIVATE).edit().putString("phone", phoneField.getText().toString()).commit();
                phoneField.setEnabled(false);
                updateButton.setVisibility(View.GONE);
            }
        });

        String url = "https://image.ibb.co/gnMYNy/download.jpg";

        // Load the profile picture and show it as a circular image
        com.bumptech.glide.BitmapTypeRequest<String> request = Glide
                .with(getApplicationContext())
                .load(url)
                .asBitmap();
        request.centerCrop();
        // Overriding setResource wraps the loaded bitmap in a circular RoundedBitmapDrawable
        // instead of setting it directly. centerCrop first fits the bitmap to the view's bounds.
        request.into(new com.bumptech.glide.request.target.BitmapImageViewTarget(profileImage) {
                    @Override
                    public void setResource(Bitmap res) {
                        androidx.core.graphics.drawable.RoundedBitmapDrawable drawable = RoundedBitmapDrawableFactory.create(getApplicationContext().getResources(), res);
                        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.GINGERBREAD) {
                            drawable.setCircular(true);
                        }
                        profileImage.setImageDrawable(drawable);
                    }
                });
    }
}
