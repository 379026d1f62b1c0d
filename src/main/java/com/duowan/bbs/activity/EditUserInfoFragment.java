/*
 * Lets the user change their avatar and signature. onCreateView reads "uid" and "signature" from
 * the arguments, shows the current avatar and puts the signature into the text field. Picking an
 * avatar goes through SelectPicActivity, and the chosen path comes back in onActivityResult.
 * Saving sends ApiClient2.editUserProfile, and the answer arrives later as an EditProfileEvent
 * through EventBus. The fragment is registered with EventBus only between onViewCreated and
 * onDestroyView.
 */
package com.duowan.bbs.activity;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Bundle;
import android.text.Editable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.duowan.bbs.R;
import com.duowan.bbs.api.ApiClient2;
import com.duowan.bbs.comm.ImageItem;
import com.duowan.bbs.common.StringUtils;
import com.duowan.bbs.event.EditProfileEvent;
import com.duowan.login.LoginStatus;
import com.facebook.drawee.view.SimpleDraweeView;

import de.greenrobot.event.EventBus;

import java.util.ArrayList;

public class EditUserInfoFragment extends BaseFragment {

    /**
     * Stays null until a picture is picked in onActivityResult. While it is null or empty, the
     * save handler treats the avatar as unchanged.
     */
    private String avatarPath;

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {

        View view = inflater.inflate(R.layout.fragment_edit_user_info, container, false);
        view.findViewById(R.id.iv_back).setOnClickListener(onClickListener);
        view.findViewById(R.id.tv_save).setOnClickListener(onClickListener);
        view.findViewById(R.id.fl_avatar).setOnClickListener(onClickListener);
        avatarImageView = (SimpleDraweeView) view.findViewById(R.id.iv_avatar);
        lengthTextView = (TextView) view.findViewById(R.id.tv_signture_length);
        signatureEditText = (EditText) view.findViewById(R.id.et_signture);
        signatureEditText.addTextChangedListener(textWatcher);
        // The maximum signature length comes from a resource. The counter starts at this full
        // value and is then kept current by textWatcher.
        length = getResources().getInteger(R.integer.signture_length);
        lengthTextView.setText(String.valueOf(length));
        // Needs arguments to be set before the view is created, because a null getArguments()
        // would throw here.
        uid = getArguments().getInt("uid");
        // The current time is appended as a query, so each load uses a new URI and the image
        // loader cannot reuse a cached copy of an avatar that may have changed.
        String url = StringUtils.getAvatarUrl(uid,"big")+"?time="+System.currentTimeMillis();
        avatarImageView.setImageURI(Uri.parse(url));
        String signature = getArguments().getString("signature");
        signatureEditText.setText(signature);
        return view;
    }

    public static EditUserInfoFragment newInstance() {
        return new EditUserInfoFragment();
    }

    private View.OnClickListener onClickListener = new View.OnClickListener() {
        @Override
        public void onClick(View v) {

            // Runs first for every click, so the keyboard is closed before navigating back, saving
            // or opening the picture picker.
            hideSoftInput();
            int id = v.getId();

            String eventId = null;
            if(id == R.id.iv_back){
               getActivity().onBackPressed();
            }else if (id == R.id.tv_save) {

                String signature = signatureEditText.getText().toString();
                // Nothing is sent when no new avatar was picked and the text still equals the
                // signature argument. For example, an argument of "abc" and field text "abc" just
                // navigates back.
                if(TextUtils.isEmpty(avatarPath) && TextUtils.equals(getArguments().getString("signature"), signature)){
                    getActivity().onBackPressed();
                }else{
                    // The request is asynchronous, so the screen stays open. Only a successful
                    // EditProfileEvent finishes the activity.
                    ApiClient2.editUserProfile(signature, avatarPath);
                    eventId = "编辑资料页_保存";

                }

            } else if (id == R.id.fl_avatar) {

                // The result is delivered to onActivityResult in this fragment.
                SelectPicActivity.startForResult(EditUserInfoFragment.this);
                eventId = "编辑资料页_头像";

            }

            if(eventId !=null){
                int uid = EditUserInfoFragment.this.uid;
                int currentUid = uid == 0 ? LoginStatus.getLoginUser().getUserId() : uid;

            }

        }
    };

    private int uid;
    private EditText signatureEditText;
    private TextView lengthTextView;
    private int length;
    private TextWatcher textWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {

        }

        @Override
        public void afterTextChanged(Editable s) {

            // Shows the characters left, computed as the limit minus the current text length. For
            // example, a limit of 30 with 12 typed characters shows 18.
            int leftLength = length - signatureEditText.getText().toString().length();
            lengthTextView.setText(String.valueOf(leftLength));
        }
    };

    private SimpleDraweeView avatarImageView;


    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);

        // Paired with the unregister in onDestroyView, so events are delivered only while the view
        // exists.
        EventBus.getDefault().register(this);
    }

    @Override
    public void onDestroyView() {
        super.onDestroyView();
        EventBus.getDefault().unregister(this);
    }

    @Override
    public void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Only SelectPicActivity's request code with RESULT_OK is handled. Of several selected
        // pictures, only the first is used.
        if (requestCode == SelectPicActivity.REQUEST_CODE && resultCode == Activity.RESULT_OK) {

            if (data != null) {

                // Unchecked cast, because the extra is read as a Serializable and assumed to be a
                // list of ImageItem.
                ArrayList<ImageItem> selectedPicList = (ArrayList<ImageItem>) data.getSerializableExtra("selected_pic");
                if (selectedPicList != null && selectedPicList.size() > 0) {
                    avatarPath = selectedPicList.get(0).path;
                    avatarImageView.setImageURI(Uri.parse("file://"+avatarPath));
                }
            }
        }
    }

    /**
     * EventBus calls this on the main thread, so it can show toasts and finish the activity
     * directly.
     */
    public void onEventMainThread(EditProfileEvent event) {

        if (!event.isSuccess()) {

            // Each link of rsp.Message.messagestr is null-checked. If any link is missing, the
            // fixed fallback message is shown instead.
            if (event.rsp != null && event.rsp.Message!=null && event.rsp.Message.messagestr != null) {

                Toast.makeText(getActivity(), event.rsp.Message.messagestr, Toast.LENGTH_SHORT).show();
            } else {

                Toast.makeText(getActivity(), "编辑资料失败" , Toast.LENGTH_SHORT).show();
            }

        } else {

            getActivity().finish();

        }
    }

    private void hideSoftInput() {

        // getContext() returns null once the fragment is detached, and then nothing is done.
        Activity activity = (Activity) getContext();
        if (activity != null) {

            signatureEditText.requestFocus();
            InputMethodManager im = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
            // The window token comes from the signature field, which belongs to the same window as
            // the keyboard.
            im.hideSoftInputFromWindow(signatureEditText.getWindowToken(), 0);
        }
    }
}
