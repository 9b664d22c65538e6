/*
 * Shows and posts comments on the video open in TAVideoPlayerActivity, and switches between a
 * signed-in and a signed-out layout. onCreateView inflates the layout and finds the views, and
 * onActivityCreated then adds the list footer and adapter, wires the post button and the sign-in
 * image, and sets the layout for the current login state. A post builds a JSON body from the
 * logged-in user's ID, the activity's static mVideoId and the typed text, and sends it on a
 * background task. When the reply's success value is "true", a Comment is appended to the
 * activity's shared mVideoDetails comment list and the adapter is told to redraw. The login and
 * forgot-password dialogs open each other through their listeners, and either can start sign-up
 * and finish the host activity.
 */
package com.quasatix.anytime.fragments.videoplayer;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.ListView;

import com.quasatix.anytime.app.TAFragment;
import com.quasatix.anytime.app.TASignUpActivity2;
import com.quasatix.anytime.utils.NotificationUtils;
import com.quasatix.anytime.utils.TAListener;
import com.quasatix.anytime.utils.Utils;
import com.quasatix.anytime.web.TAPOSTWebServiceAsyncTask;
import com.quasatix.anytime.web.model.Comment;
import com.ixrivia.app.R;

import org.json.JSONException;
import org.json.JSONObject;

public class TAVideoPlayerCommentsFragment extends TAFragment {
        /**
         * Values compared, ignoring case, against the TA_REQ string in the bundles the login and
         * forgot-password dialogs return, to choose the next step.
         */
        public static final String TA_FORGOT_PASS_FRAG_REQ = "TA_FORGOT_PASS_FRAG_REQ";
        /**
         * The value is "TA_LOGIN_PASS_FRAG_REQ", not the constant's name, and only the value is
         * compared, so a sender must use this constant rather than a literal built from the name.
         */
        public static final String TA_LOGIN_FRAG_REQ = "TA_LOGIN_PASS_FRAG_REQ";
        /**
         * Bundle key under which a dialog's result names the requested next step.
         */
        public static final String TA_REQ = "TA_REQ";
        public static final String TA_SIGNUP_FRAG_REQ = "TA_SIGNUP_FRAG_REQ";
        private View mFragmentView;
        private ImageView imageViewLoggedIn;
        private View layoutCommentsNotLoggedIn, layoutCommentsLoggedIn;
        private EditText editTextCommentsAdd;
        private ImageButton imageButtonCommentsAddReply;
        private LayoutInflater mInflater;
        private ListView listViewComments;
        /**
         * Created in bindContents and notified after a posted comment is appended to the
         * activity's comment list.
         */
        private TACommentsListViewAdapter mAdapter;
        /**
         * Built when this fragment is constructed, with the argument 7. Its listener reads
         * loginFragment only when it is called, by which time that field has been assigned, even
         * though it is declared further down.
         */
        TAForgotPasswordFragment forgotPassFragment = TAForgotPasswordFragment.newInstance(7, new TAListener() {

                public void onTaskCompleted(Bundle argBundle) {
                        // The bundle must carry TA_REQ: getString returns null otherwise, and the
                        // comparison would throw a NullPointerException, which is not caught in
                        // this listener.
                        if (argBundle.getString(TA_REQ).equalsIgnoreCase(
                                        TA_LOGIN_FRAG_REQ)) {

                                // Uses getFragmentManager with a null tag, while the sign-in image
                                // opens the same dialog through getChildFragmentManager.
                                loginFragment.show(
                                                getFragmentManager(), null);
                        }
                        else if (argBundle.getString(TA_REQ).equalsIgnoreCase(
                                        TA_SIGNUP_FRAG_REQ)) {
                                // Sign-up replaces the player entirely: the new activity starts
                                // and the host activity finishes, so going back does not return to
                                // this video.
                                final Intent signUpIntent = new Intent(getActivity(),TASignUpActivity2.class);
                                getActivity().startActivity(signUpIntent);
                                getActivity().finish();
                             }
                }

                @Override
                public void onTaskFailed(Bundle argBundle) {
                }

        });
        /**
         * Built at construction with the argument 7. It is reused by the forgot-password listener
         * and by the sign-in image, so both show this same dialog instance.
         */
        TALoginFragment loginFragment = TALoginFragment.newInstance(7,
                        new TAListener() {

                                public void onTaskCompleted(Bundle argBundle) {
                                        // Runs first on every completion, whatever TA_REQ says, so
                                        // a successful login swaps in the posting box even when no
                                        // further step follows.
                                        setupLayoutBasedOnLogin();
                                        // A bundle without TA_REQ makes getString return null; the
                                        // NullPointerException is caught below and ignored, after
                                        // the layout has already been refreshed.
                                        try {
                                                if (argBundle.getString(TA_REQ)
                                                                .equalsIgnoreCase(
                                                                                TA_FORGOT_PASS_FRAG_REQ)) {
                                                        forgotPassFragment
                                                                        .show(
                                                                                        getFragmentManager(),
                                                                                        null);
                                                }
                                                else if (argBundle.getString(
                                                                TA_REQ)
                                                                .equalsIgnoreCase(
                                                                                TA_SIGNUP_FRAG_REQ)) {
                                                        final Intent signUpIntent = new Intent(getActivity(),TASignUpActivity2.class);
                                                        getActivity().startActivity(signUpIntent);
                                                        getActivity().finish();
                                                     }
                                        }
                                        catch (NullPointerException e) {
                                        }
                                }

                                @Override
                                public void onTaskFailed(Bundle argBundle) {
                          }

                        });

        /**
         * Inflates with a null parent, so the layout_ attributes on the layout's root are not
         * applied, and no view is attached to the container here.
         */
        public View onCreateView(LayoutInflater argInflater,
                        ViewGroup argContainer, Bundle savedInstanceState) {
                // Kept because bindContents inflates the list footer later, after the activity
                // exists.
                mInflater = argInflater;
           mFragmentView = argInflater
                                .inflate(R.layout.fragment_video_player_comments,
                                                null);
                initVar();
                return mFragmentView;
        }

        /**
         * Finds only the views needed before binding; the comment box and post button are looked
         * up in bindContents instead.
         */
        private void initVar() {
               
                imageViewLoggedIn = (ImageView) mFragmentView
                                .findViewById(R.id.imageViewLoggedIn);
                
                layoutCommentsNotLoggedIn = mFragmentView
                                .findViewById(R.id.layoutCommentsNotLoggedIn);
                layoutCommentsLoggedIn = mFragmentView
                                .findViewById(R.id.layoutCommentsLoggedIn);
                listViewComments = (ListView) mFragmentView
                                .findViewById(R.id.listViewComments);
        }

        /**
         * Runs after onCreateView, so the views found by initVar exist and getActivity is
         * non-null, which the adapter and toasts in bindContents rely on.
         */
        public void onActivityCreated(Bundle savedInstanceState) {
                super.onActivityCreated(savedInstanceState);
             bindContents();
        }

        private void bindContents() {

                // The footer is inflated with a null parent, like the fragment's own layout.
                View footer = mInflater.inflate(R.layout.comments_list_footer,
                                null);
                // The footer is added before setAdapter, which older Android versions require for
                // a ListView footer.
                listViewComments.addFooterView(footer);
                mAdapter = new TACommentsListViewAdapter(getActivity());
               listViewComments.setAdapter(mAdapter);
                editTextCommentsAdd = (EditText) mFragmentView
                                .findViewById(R.id.editTextCommentsAdd);
                imageButtonCommentsAddReply = (ImageButton) mFragmentView
                                .findViewById(R.id.imageButtonCommentsAddReply);
                imageButtonCommentsAddReply.setOnClickListener(new View.OnClickListener() {

                        public void onClick(View v) {
                              // toString never returns null, so TextUtils.isEmpty decides alone:
                              // an empty box does nothing and shows no message, while text of only
                              // spaces, such as "  ", is still posted.
                              if (editTextCommentsAdd.getText().toString() != null
                                                && !TextUtils.isEmpty(editTextCommentsAdd
                                                                .getText()
                                                                .toString())) {
                                   
                                        Bundle bundle = new Bundle();
                              // The bundle given to the task carries only showDialog set to false.
                              bundle.putBoolean("showDialog", false);
                                        // Captured as final so the completion callback can compare
                                        // it with whatever the box holds when the reply arrives.
                                        final String mPosted = editTextCommentsAdd.getText().toString();
                                        try {
                                                JSONObject mObject = new JSONObject();
                                                // If no one is logged in, getLoginData or getLogin
                                                // can yield null; the NullPointerException is caught
                                                // at the end of this handler and shows the failure
                                                // toast before the button is ever disabled.
                                                mObject.put("user_id", Utils
                                                                .getLoginData()
                                                                .getLogin()
                                                                .getID());
                                                // Reads the static video ID set on
                                                // TAVideoPlayerActivity, so the comment goes to
                                                // whichever video that activity last stored.
                                                mObject
                                                                .put(
                                                                                "video_id",
                                                                                TAVideoPlayerActivity.mVideoId);
                                                mObject
                                                                .put(
                                                                                "comment",
                                                                                mPosted);
                                                // Shown before the task is created, so it appears
                                                // even when the request later fails.
                                                NotificationUtils.showNotificationToast(getActivity(),"Posting Comment");
                                                // The task gets the activity, the bundle, the
                                                // listener, the endpoint and the JSON body as a
                                                // string; its result comes back through the listener
                                                // below.
                                                TAPOSTWebServiceAsyncTask mTask = new TAPOSTWebServiceAsyncTask(
                                                                getActivity(),
                                                                bundle,
                                                                new TAListener() {

                                                                        public void onTaskFailed(
                                                                                        Bundle argBundle) {
                                                                                // Re-enables the button for a retry; onTaskCompleted
                                                                                // also reaches here through onTaskFailed(null) when
                                                                                // the status is not "true".
                                                                                imageButtonCommentsAddReply.setEnabled(true);
                                                                                NotificationUtils
                                                                                                .showNotificationToast(
                                                                                                                getActivity(),
                                                                                                               "Could not post comment. Please try again later.");
                                                                        }

                                                                        public void onTaskCompleted(
                                                                                        Bundle argBundle) {
                                                                                // Re-enabled before parsing, so every way out of
                                                                                // this callback leaves the button usable.
                                                                                imageButtonCommentsAddReply.setEnabled(true);
                                                                                try {
                                                                                         // The reply text is read from the bundle key
                                                                                         // "LISTENER_BUNDLE_STRING"; a NullPointerException
                                                                                         // anywhere in this block is caught below and only
                                                                                         // logged, with no toast.
                                                                                         String mResult = argBundle
                                                                                                        .getString("LISTENER_BUNDLE_STRING");
                                                                                        JSONObject mObject = new JSONObject(
                                                                                                        mResult);
                                                                                        String mStatus = mObject
                                                                                                        .getString("success");
                                                                                        // getString turns a JSON boolean into text, so both
                                                                                        // {"success":true} and {"success":"TRUE"} count as
                                                                                        // posted, while {"success":false} goes to the
                                                                                        // failure path.
                                                                                        if (mStatus
                                                                                                        .equalsIgnoreCase("true")) {
                                                                                                 NotificationUtils
                                                                                                                .showNotificationToast(
                                                                                                                                getActivity(),
                                                                                                                                "Comment Posted");
                                                                                                // The shown entry is built locally from the posted
                                                                                                // text and the logged-in user's email rather than
                                                                                                // read back from the reply.
                                                                                                Comment mComment = new Comment();
                                                                                                mComment
                                                                                                                .setUsername(Utils
                                                                                                                                .getLoginData()
                                                                                                                                .getLogin()
                                                                                                                                .getUser_email());
                                                                                                // The text that was posted; the box is cleared
                                                                                                // only if it still holds that text, not a new draft.
                                                                                                mComment
                                                                                                                .setComment(mPosted);
                                                                                                if (mPosted.equals(editTextCommentsAdd.getText().toString()))
                                                                                                        editTextCommentsAdd
                                                                                                                        .setText("");
                                                                                                // Appends to the comment list in the activity's
                                                                                                // shared details. If mVideoDetails or its list is
                                                                                                // null, the NullPointerException is only logged,
                                                                                                // after the "Comment Posted" toast has already
                                                                                                // appeared.
                                                                                                TAVideoPlayerActivity.mVideoDetails
                                                                                                                .getComments()
                                                                                                                .add(mComment);
                                                                                                // Tells the list to redraw after the append.
                                                                                                mAdapter.notifyDataSetChanged();
                                                                                        }
                                                                                        else {

                                                                                                // A non-"true" status reuses the failure path, which
                                                                                                // re-enables the button and shows the retry toast.
                                                                                                onTaskFailed(null);
                                                                                        }

                                                                                }
                                                                                catch (JSONException e) {
                                                                                        // A malformed response or a missing "success" key
                                                                                        // shows the failure toast.
                                                                                        e
                                                                                                        .printStackTrace();
                                                                                        onTaskFailed(null);

                                                                                }
                                                                                catch (  NullPointerException e) {

                                                                                // Only logged; the button was already re-enabled at
                                                                                // the top of the callback.
                                                                                e
                                                                                                .printStackTrace();
                                                                                }
                                                                        }
                                                                },
                                                                "https://www.lecture-portal.example/android_webservice_2.php?action=PostComment",
                                                                mObject
                                                                                .toString());
                                                // Uses the thread-pool executor so the post does not
                                                // queue behind other AsyncTasks. The button stays
                                                // off until the answer, so a post is sent once.
                                                imageButtonCommentsAddReply.setEnabled(false);
                                                mTask
                                                                .executeOnExecutor(AsyncTask.THREAD_POOL_EXECUTOR, (Void[]) null);
                                        }
                                        catch (JSONException e) {
                                                // Reached only while building the body, before the
                                                // button is disabled, so it stays enabled after this
                                                // toast.
                                                e.printStackTrace();
                                                NotificationUtils
                                                                .showNotificationToast(
                                                                                getActivity(),
                                                                               "Could not post comment. Please try again later.");
                                         }
                                        catch (  NullPointerException e) {
                              
                                                // For example, missing login data ends here; the
                                                // request is never sent, and the button stays
                                                // enabled.
                                                e.printStackTrace();
                                                NotificationUtils
                                                                .showNotificationToast(
                                                                                getActivity(),
                                                                                "Could not post comment. Please try again later.");
                                         }

                                }
                        }

                });
                // Sets the layout for the login state at bind time; the login dialog's listener
                // calls this again after it completes.
                setupLayoutBasedOnLogin();
                // Tapping this image opens the login dialog through the child fragment manager,
                // with an empty tag.
                imageViewLoggedIn.setOnClickListener(
                                new View.OnClickListener() {

                                        public void onClick(View v) {
                                 loginFragment.show(
                                                                getChildFragmentManager(),
                                                                "");

                                        }

                                });
        }

        /**
         * Exactly one of the two layouts is visible: the signed-in one only when login data exists
         * and its login status is true, and the signed-out one otherwise, including when
         * getLoginData returns null.
         */
        private void setupLayoutBasedOnLogin() {
                if (Utils.getLoginData() != null
                                && Utils.getLoginData().getLoginStatus()) {
                        layoutCommentsNotLoggedIn.setVisibility(View.GONE);
                        layoutCommentsLoggedIn.setVisibility(View.VISIBLE);
                }
                else {
                        layoutCommentsNotLoggedIn.setVisibility(View.VISIBLE);
                        layoutCommentsLoggedIn.setVisibility(View.GONE);
                }

        }

        /**
         * Left empty; the comment list is redrawn through notifyDataSetChanged after a post
         * instead.
         */
        public void refreshViews() {
        }

}
