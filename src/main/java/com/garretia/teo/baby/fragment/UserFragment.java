/*
 * Shows and edits the stored user profile returned by findUserOne: name, nickname, birthday,
 * gender and profile image path. onCreateView fills the views from that user, or defaults to male,
 * today's date and no image when none is stored. Every edit calls save: a gender tap, a date pick,
 * the save button or an image removal. save rebuilds a UserMapper from what the views show,
 * inserts it, shows a toast and passes it to the host activity. The genderType and
 * profileImagePath text views hold the values save reads, so they must be kept in step with the
 * visible images. Picking a new image is started here, but the activity receives its result.
 */
package com.garretia.teo.baby.fragment;

import android.app.DatePickerDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.os.Bundle;
import android.provider.MediaStore;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.UserMapper;
import com.garretia.teo.baby.repository.type.GenderType;
import com.garretia.teo.baby.utils.DateUtils;

import org.joda.time.DateTime;

public class UserFragment extends Fragment {
    public static final String PROFILE_IMAGE_NAME = "profile.png";
    private static final String ARG_PARAM1 = "param1";
    private static final String ARG_PARAM2 = "param2";
    private static final String DATE_DISPALY_FORMAT = "yyyy.MM.dd";
    /**
     * Request code for the image picker. The picker is started through the activity, so the
     * activity gets the result under this code.
     */
    public final static int REQ_CODE_SELECT_IMAGE = 100;
    private String mParam1;
    private String mParam2;
    private OnFragmentInteractionListener mListener;
    private ImageView male;
    private ImageView female;
    private ImageButton ok;
    private EditText nickname;
    private EditText name;
    private EditText birthday;
    private TextView genderType;
    private TextView profileImagePath;
    private ImageView profileImage;
    private ImageView deleteImage;
    private TextView profileInfo;

    private TimerSQLiteHandler sqLiteHandler;

    /**
     * Used as the default birthday and picker date when no user is stored.
     */
    private DateTime now = DateTime.now();
    private DateTime changeDate = DateTime.now();
    private DatePickerDialog datePickerDialog;

    /**
     * Fires when a date is picked in the dialog. It writes the date into the birthday field in the
     * display format, saves at once and then closes the dialog.
     */
    private DatePickerDialog.OnDateSetListener dateSetListener = new DatePickerDialog.OnDateSetListener() {
        @Override
        public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
            // DatePicker months are zero-based, so March arrives as 2. Year 2020, month 2, day 5
            // becomes "2020.3.5" before parsing.
            String time = String.valueOf(year) + "." + String.valueOf(monthOfYear + 1) + "." + String.valueOf(dayOfMonth);
            DateTime dt = DateUtils.parse(time, DATE_DISPALY_FORMAT);

            birthday.setText(DateUtils.format(dt.toDate(), DATE_DISPALY_FORMAT));
            save();
            datePickerDialog.cancel();
        }
    };

    public UserFragment() {
    }

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @param param1 Parameter 1.
     * @param param2 Parameter 2.
     * @return A new instance of fragment UserFragment.
     */
    public static UserFragment newInstance(String param1, String param2) {
        UserFragment fragment = new UserFragment();
        Bundle args = new Bundle();
        args.putString(ARG_PARAM1, param1);
        args.putString(ARG_PARAM2, param2);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        if (getArguments() != null) {
            mParam1 = getArguments().getString(ARG_PARAM1);
            mParam2 = getArguments().getString(ARG_PARAM2);
        }
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_user, container, false);
        // Opened with the application context, which outlives this fragment's activity.
        sqLiteHandler = TimerSQLiteHandler.open(((AppCompatActivity) getActivity()).getApplicationContext());

        UserMapper user = sqLiteHandler.findUserOne();

        nickname = (EditText) view.findViewById(R.id.nickname);
        name = (EditText) view.findViewById(R.id.name);
        birthday = (EditText) view.findViewById(R.id.birthday);

        male = (ImageView) view.findViewById(R.id.male);
        male.setImageResource(R.drawable.ic_baby_head_outline_with_pacifier);

        female = (ImageView) view.findViewById(R.id.female);
        female.setImageResource(R.drawable.ic_female_baby_head);

        ok = (ImageButton) view.findViewById(R.id.ok);
        ok.setImageResource(R.drawable.ic_save_40);

        genderType = (TextView) view.findViewById(R.id.genderType);

        profileImagePath = (TextView) view.findViewById(R.id.profileImagePath);
        profileImage = (ImageView) view.findViewById(R.id.profileImage);
        profileImage.setImageResource(R.mipmap.ic_baby_white);

        deleteImage = (ImageView) view.findViewById(R.id.deleteImage);
        deleteImage.setImageResource(R.drawable.ic_delete_button);

        profileInfo = (TextView) view.findViewById(R.id.profileImageInfo);

        // With no stored user, the else branch shows defaults and nothing is saved until the user
        // edits something.
        if (user != null) {
            if (user.getImage() == null || user.getImage().isEmpty()) {
                deleteImage.setVisibility(View.GONE);
            } else {
                deleteImage.setVisibility(View.VISIBLE);
            }

            name.setText(user.getName());
            nickname.setText(user.getNickname());

            if (user.getImage() != null && !user.getImage().isEmpty()) {
                profileImagePath.setText(user.getImage());
                profileInfo.setVisibility(View.GONE);
                profileImage.setAlpha(1f);
                BitmapFactory.Options options = new BitmapFactory.Options();
                // A sample size of 2 decodes the image at half its width and height, a quarter of
                // the pixels.
                options.inSampleSize = 2;
                profileImage.setImageBitmap(BitmapFactory.decodeFile(user.getImage(), options));
            }
            // Any gender other than MALE is shown as female.
            if (user.getGenderType() == GenderType.MALE) {
                male();
            } else {
                female();
            }

            // Joda treats a null argument as the current time, so with no stored birthday dt is
            // today. It still seeds the date picker, but the text field is filled only when a
            // birthday exists.
            DateTime dt = new DateTime(user.getBirthday());
            if (user.getBirthday() != null) {
                birthday.setText(dt.toString(DATE_DISPALY_FORMAT));
            }

            // Joda months run 1 to 12 while the dialog expects 0 to 11, hence the minus one.
            datePickerDialog = new DatePickerDialog(getActivity(),
                    dateSetListener,
                    dt.getYear(), dt.getMonthOfYear() - 1, dt.getDayOfMonth());
        } else {
            male();
            // INVISIBLE keeps the delete button's layout space, unlike GONE.
            deleteImage.setVisibility(View.INVISIBLE);
            birthday.setText(now.toString(DATE_DISPALY_FORMAT));
            datePickerDialog = new DatePickerDialog(getActivity(), dateSetListener, now.getYear(), now.getMonthOfYear() - 1, now.getDayOfMonth());
        }

        male.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                male();
                save();
            }
        });
        female.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                female();
                save();
            }
        });

        birthday.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                datePickerDialog.show();
            }
        });

        ok.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Focus is cleared from both text fields before their text is read by save.
                nickname.clearFocus();
                name.clearFocus();
                save();
            }
        });

        profileImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Opens the system picker for images on external storage.
                Intent photoPickerIntent = new Intent(Intent.ACTION_PICK);
                photoPickerIntent.setType("vnd.android.cursor.dir/image");
                photoPickerIntent.setData(MediaStore.Images.Media.EXTERNAL_CONTENT_URI);
                getActivity().startActivityForResult(photoPickerIntent, REQ_CODE_SELECT_IMAGE);
            }
        });

        deleteImage.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // An empty path makes the next save store an empty image value, which onCreateView
                // later treats as no image.
                profileImagePath.setText("");
                profileImage.setImageResource(R.mipmap.ic_baby_white);
                profileImage.setAlpha(0.3f);
                profileInfo.setVisibility(View.VISIBLE);
                deleteImage.setVisibility(View.GONE);
                save();
            }
        });
        return view;
    }

    /**
     * Builds the user from the views rather than from a loaded record, so every field is rewritten
     * on each save. GenderType.valueOf needs an enum name in genderType. Each path through
     * onCreateView calls male() or female() before any listener can run, so one is always there.
     */
    private void save() {
        UserMapper user = new UserMapper();
        user.setName(name.getText().toString());
        user.setNickname(nickname.getText().toString());
        user.setImage(profileImagePath.getText().toString());
        user.setBirthday(DateUtils.getDate_yyyyMMdd(birthday.getText().toString()));
        user.setGenderType(GenderType.valueOf(genderType.getText().toString()));

        sqLiteHandler.insertUser(user);
        Toast.makeText(getActivity(), getString(R.string.common_save_msg), Toast.LENGTH_SHORT).show();
        addUser(user);
    }

    /**
     * Marks the choice in genderType for save and dims the other icon to 0.1 opacity.
     */
    private void male() {
        genderType.setText(GenderType.MALE.toString());
        male.setAlpha(1f);
        female.setAlpha(0.1f);
    }

    private void female() {
        genderType.setText(GenderType.FEMALE.toString());
        female.setAlpha(1f);
        male.setAlpha(0.1f);
    }


    /**
     * Passes the saved user to the host; skipped after detach, when mListener is null.
     */
    public void addUser(UserMapper user) {
        if (mListener != null) {
            mListener.onAddUser(user);
        }
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        if (context instanceof OnFragmentInteractionListener) {
            mListener = (OnFragmentInteractionListener) context;
        } else {
            throw new RuntimeException(context.toString()
                    + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onDetach() {
        super.onDetach();
        mListener = null;
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    /**
     * Returns the fragment itself, for use inside anonymous listeners.
     */
    public UserFragment getThis() {
        return this;
    }
}
