package com.evlatra.browserframework.Feedback;

import android.app.Fragment;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.EditText;
import android.widget.TextView;
import android.widget.Toast;

import com.evlatra.browserframework.R;

/**
 * A form for the user's message. Send hands the message, with the app, its version, the product
 * category and the phone's model, to the phone's mail app.
 */
public class FeedbackFragment extends Fragment {

    private static final String TAG = FeedbackFragment.class.getSimpleName();

    private EditText mMessage;

    public FeedbackFragment() {
        // Required empty public constructor
    }

    public static FeedbackFragment newInstance(String appName, String productCategory, String appVersion) {
        FeedbackFragment fragment = new FeedbackFragment();
        Bundle args = new Bundle();
        args.putString("app_name", appName);
        args.putString("product_category", productCategory);
        args.putString("app_version", appVersion);
        fragment.setArguments(args);
        return fragment;
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.feedback_fragment, container, false);
        ((TextView) view.findViewById(R.id.feedback_product)).setText(getProduct());
        mMessage = view.findViewById(R.id.feedback_message);
        view.findViewById(R.id.feedback_send).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                send();
            }
        });
        return view;
    }

    /**
     * "Wi-Fi SD 3.8, Memory Cards (SD)"
     */
    private String getProduct() {
        return getArguments().getString("app_name") + " " + getArguments().getString("app_version")
                + ", " + getArguments().getString("product_category");
    }

    /**
     * An empty message is refused with a word to the user. Otherwise the mail app of the user's
     * choice gets it; the user picks the recipient there.
     */
    private void send() {
        String message = mMessage.getText().toString().trim();
        if (message.length() == 0) {
            Toast.makeText(getActivity(), R.string.framework_feedback_empty, Toast.LENGTH_SHORT).show();
            return;
        }
        Intent intent = new Intent(Intent.ACTION_SENDTO, Uri.parse("mailto:"));
        intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.framework_feedback) + ": " + getProduct());
        intent.putExtra(Intent.EXTRA_TEXT, message + "\n\n" + getProduct() + "\n" + Build.MODEL);
        startActivity(Intent.createChooser(intent, getString(R.string.framework_feedback)));
    }
}
