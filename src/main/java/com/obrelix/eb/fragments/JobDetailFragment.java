/*
 * Detail screen for one job, looked up in the DataStore by the jobId argument that newInstance
 * stores. onCreate resolves the job and the image URL prefix, and onCreateView wires the notify-me
 * button. onViewCreated fills each section from the Job, hides views whose field is null, splits
 * ##-separated descriptions into bulleted lines, and wires the mail, share and back actions. While
 * attached, the fragment asks a ParentMainActivity host to show its back control. While resumed,
 * it posts an unlocked RightDrawerStateEvent, and it posts a locked one on pause.
 */
package com.obrelix.eb.fragments;

import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ResolveInfo;
import android.content.res.Resources;
import android.graphics.Point;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Spannable;
import android.text.SpannableString;
import android.text.style.BulletSpan;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import com.obrelix.eb.ParentMainActivity;
import com.obrelix.eb.R;
import com.obrelix.eb.events.BusProvider;
import com.obrelix.eb.events.RightDrawerStateEvent;
import com.obrelix.eb.events.ShowApplicationTipsJobsEvent;
import com.obrelix.eb.model.DataStore;
import com.obrelix.eb.model.Job;
import com.obrelix.eb.util.CommonUtils;
import com.obrelix.eb.util.Tracker;
import com.nostra13.universalimageloader.core.ImageLoader;

import java.util.ArrayList;
import java.util.List;

public class JobDetailFragment extends BaseFragment {

    private static final String TAG = JobDetailFragment.class.getSimpleName();

    private ImageLoader imageLoader;

    private Job job;

    /**
     * Read from resources in onCreate and put in front of the picture name to form the full image
     * URL.
     */
    private String urlPrefix;
    /**
     * Size suffixes inserted before the file extension to pick a scaled version of the picture.
     * onViewCreated uses urlPost1 by default and urlPost3 on wide displays.
     */
    private String urlPost1 = "1130x249px";
    private String urlPost2 = "1204x265px";
    private String urlPost3 = "1506x332px";
    private String urlPost4 = "602x133px";

    /**
     * The id goes into the arguments bundle under jobId, so it is still there when the system
     * recreates the fragment through the no-argument constructor.
     */
    public static JobDetailFragment newInstance(int jobId) {
        JobDetailFragment jobDetailFragment = new JobDetailFragment();
        Bundle bundle = new Bundle();
        bundle.putInt("jobId", jobId);
        jobDetailFragment.setArguments(bundle);
        return jobDetailFragment;
    }

    public JobDetailFragment() {
        // The fragment holds the shared ImageLoader instance and uses it in onViewCreated for the
        // header picture.
        imageLoader = ImageLoader.getInstance();
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        // The job and the URL prefix are set before super.onCreate. Later steps need both:
        // onViewCreated and getName read job, and the image URL uses urlPrefix.
        int jobId = getArguments().getInt("jobId");
        job = DataStore.getInstance(getActivity()).getJobWithId(jobId);
        urlPrefix = getActivity().getString(R.string.job_base_url);
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View view = inflater.inflate(R.layout.fragment_job_detail, container, false);

        view.findViewById(R.id.notify_me_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                BusProvider.getInstance().post(new ShowApplicationTipsJobsEvent());
            }
        });

        return view;
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context);
        // The back control is shown only when the host is a ParentMainActivity, and onDetach hides
        // it again.
        if (context instanceof ParentMainActivity)
            ((ParentMainActivity)context).showBack();
    }

    @Override
    public void onDetach() {
        super.onDetach();
        // instanceof is false for null, so no cast is attempted when getActivity returns no
        // activity.
        if (getActivity() instanceof ParentMainActivity)
            ((ParentMainActivity)getActivity()).hideBack();
    }

    @Override
    public void onViewCreated(View view, Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        String imageSize = urlPost1;

        Point displaySize = CommonUtils.getDisplaySize(getActivity());
        int width = displaySize.x;
        // For example, a display 1440 pixels wide keeps 1130x249px, and one 2160 pixels wide uses
        // 1506x332px.
        if (width > 2000)
            imageSize = urlPost3;

        //image
        String url;
        if (job.getJobPicture() != null) {
            url = job.getJobPicture();
            // Only names that contain JPG are rewritten, and the replacement targets ".JPG". For
            // example, header.JPG becomes header_1130x249px.jpg before the prefix is added. A
            // lowercase .jpg name is left as it is.
            if (url.contains("JPG"))
                url = url.replace(".JPG", "_" + imageSize + ".jpg");
            url = urlPrefix + url;
            Log.d(TAG, url);
            imageLoader.displayImage(url, (ImageView) view.findViewById(R.id.job_company_image));
        }

        //company description
        if (job.getCompanyDesc() != null)
            ((TextView)view.findViewById(R.id.company_description)).setText(job.getCompanyDesc());
        else
            view.findViewById(R.id.company_description).setVisibility(View.GONE);

        //job title
        if (job.getJobTitle() != null)
            ((TextView)view.findViewById(R.id.job_title)).setText(job.getJobTitle());
        else
            view.findViewById(R.id.job_title).setVisibility(View.GONE);

        //contact information:
        if (job.getContactName() != null && job.getContactLastName() != null)
            ((TextView)view.findViewById(R.id.contact_name)).setText(job.getContactName() + " " + job.getContactLastName());
        else
            view.findViewById(R.id.contact_name).setVisibility(View.GONE);

        // The address shows whenever the country is set. It is laid out on three lines: street,
        // then postal code and city, then country.
        if (job.getCompanyCountry() != null)
            ((TextView)view.findViewById(R.id.contact_address)).setText(job.getCompanyStreet() + "\n" + job.getCompanyPostal() + " " + job.getCompanyCity() + "\n" + job.getCompanyCountry());
        else
            view.findViewById(R.id.contact_address).setVisibility(View.GONE);

        if (job.getCompanyEmail() != null) {
            TextView vTextView = ((TextView)view.findViewById(R.id.contact_email));
            vTextView.setText(job.getCompanyEmail());
            // The listener reads the job's email again when tapped. EXTRA_EMAIL takes an array and
            // fills in the recipient in the mail app.
            view.findViewById(R.id.contact_email).setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                    emailIntent.setType("plain/text");
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{job.getCompanyEmail()});
                    getActivity().startActivity(emailIntent);
                }
            });
        } else
			view.findViewById(R.id.contact_email).setVisibility(View.GONE);

        //what is the task:
        if (job.getBelowHeaderDescriptionText() != null)
            ((TextView) view.findViewById(R.id.task_detail)).setText(job.getBelowHeaderDescriptionText().trim());
        else
            view.findViewById(R.id.task_detail).setVisibility(View.GONE);

        //challenge description:
        TextView textView = (TextView) view.findViewById(R.id.challange_detail);
        // The challenge section shows the project description, or is hidden when that field is
        // null.
        if (job.getProjectDesc() != null)
            textView.setText(job.getProjectDesc());
        else
            textView.setVisibility(View.GONE);

        //segment views are hidden
        view.findViewById(R.id.segment_title).setVisibility(View.GONE);
        view.findViewById(R.id.segment_detail).setVisibility(View.GONE);

        //apply per mail
        view.findViewById(R.id.apply_per_mail_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                Intent emailIntent = new Intent(android.content.Intent.ACTION_SEND);
                emailIntent.setType("plain/text");
                // The recipient is the apply address, falling back to the company email when none
                // is given.
                if ( job.getApplyMail() == null)
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{job.getCompanyEmail()});
                else
                    emailIntent.putExtra(android.content.Intent.EXTRA_EMAIL, new String[]{job.getApplyMail()});

                // The application is recorded as a view, with the job title added to the path,
                // just before the mail intent starts.
                Tracker.getInstance().trackView("job_detail_bewerbung/"+job.getJobTitle());
                getActivity().startActivity(emailIntent);
            }
        });

        view.findViewById(R.id.share_with_friends_button).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The share action builds one text intent for each app that accepts image shares,
                // except apps whose package name contains twitter, and offers them all in one
                // chooser.
                final List<Intent> targetedShareIntents = new ArrayList<>();
                Intent shareIntent = new Intent();
                shareIntent.setAction(android.content.Intent.ACTION_SEND);
                shareIntent.setType("image/*");
                List<ResolveInfo> resInfo = getActivity().getPackageManager().queryIntentActivities(shareIntent, 0);
                if (!resInfo.isEmpty()) {
                    for (ResolveInfo info : resInfo) {
                        String packageName = info.activityInfo.packageName;
                        // Packages whose lowercased name contains twitter fall into this empty
                        // branch, so no intent is built for them.
                        if (packageName.toLowerCase().contains("twitter")) {
                        }
                        else {
                            Intent intent = new Intent();
                            intent.setAction(android.content.Intent.ACTION_SEND);
                            intent.setType("text/plain");
                            Resources resources = getResources();
                            String url = job.getUrl();
                            // An empty or missing job URL is replaced with a fixed site address,
                            // so the shared text always contains a link.
                            if (url == null || url.equals(""))
                                url = "https://www.company.example";
                            // The format arguments are passed in this order: city, country, title
                            // and URL.
                            intent.putExtra(Intent.EXTRA_TEXT, String.format(resources.getString(R.string.share_job_facebook_whatsapp), job.getCompanyCity(), job.getCompanyCountry(), job.getJobTitle(), url));
                            intent.setComponent(new ComponentName(packageName, info.activityInfo.name));
                            intent.setPackage(packageName);
                            targetedShareIntents.add(intent);
                        }
                    }
                    if (!targetedShareIntents.isEmpty()) {
                        // createChooser needs one base intent, so the first targeted intent is
                        // removed and becomes the base; the rest go into EXTRA_INITIAL_INTENTS.
                        // With three apps, one is the base and two are extras.
                        Intent chooserIntent = Intent.createChooser(targetedShareIntents.remove(0), "W\u00E4hle eine App zum Teilen");
                        chooserIntent.putExtra(Intent.EXTRA_INITIAL_INTENTS, targetedShareIntents.toArray(new Parcelable[]{}));
                        Tracker.getInstance().trackEvent("job_detail_share", job.getJobTitle());
                        startActivity(chooserIntent);
                    } else {
                        // This is reached when every app found was skipped. If the query found no
                        // app at all, the outer check skips the whole block and nothing is shown.
                        Log.e("Error", "No Apps can perform your task");
                        Toast.makeText(getActivity(), R.string.no_apps_sharing, Toast.LENGTH_LONG).show();
                    }
                }
            }
        });

        LayoutInflater inflater = LayoutInflater.from(getActivity());
        String[] strings;

        if (job.getDepartmentDesc() != null) {
            final String separator = "##";
            // split drops trailing empty pieces and the length check skips the rest, so
            // "##Java##Kotlin##" gives two bullets. The check runs before trim, so a piece made
            // only of spaces still adds an empty bullet.
            strings = job.getDepartmentDesc().split(separator);
            for (String string : strings) {
                if (string.length() != 0) {
                    int marginSize = 30;
                    string = string.trim();
                    SpannableString spannableString = new SpannableString(string);
                    // marginSize is the gap between the bullet and the text, in pixels. The span
                    // covers the whole trimmed piece.
                    spannableString.setSpan(new BulletSpan(marginSize, getResources().getColor(R.color.bullets)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    // Each bullet is inflated without a parent and then added to its section
                    // container.
                    TextView textView2 = (TextView) inflater.inflate(R.layout.item_bullet, null);
                    textView2.setText(spannableString);
                    ((ViewGroup)view.findViewById(R.id.a_detail_bullets)).addView(textView2);
                }
            }
        }

        if (job.getTaskDesc() != null) {
            final String separator = "##";
            // Same splitting as above, for the task description, into the b_detail_bullets
            // container.
            strings = job.getTaskDesc().split(separator);
            for (String string : strings) {
                if (string.length() != 0) {
                    int marginSize = 30;
                    string = string.trim();
                    SpannableString spannableString = new SpannableString(string);
                    spannableString.setSpan(new BulletSpan(marginSize, getResources().getColor(R.color.bullets)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView textView2 = (TextView) inflater.inflate(R.layout.item_bullet, null);
                    textView2.setText(spannableString);
                    ((ViewGroup)view.findViewById(R.id.b_detail_bullets)).addView(textView2);
                }
            }
        }

        if (job.getRequirementDesc() != null) {
            final String separator = "##";
            // Same splitting again, for the requirements, into the c_detail_bullets container.
            strings = job.getRequirementDesc().split(separator);
            for (String string : strings) {
                if (string.length() != 0) {
                    int marginSize = 30;
                    string = string.trim();
                    SpannableString spannableString = new SpannableString(string);
                    spannableString.setSpan(new BulletSpan(marginSize, getResources().getColor(R.color.bullets)), 0, string.length(), Spannable.SPAN_EXCLUSIVE_EXCLUSIVE);
                    TextView textView2 = (TextView) inflater.inflate(R.layout.item_bullet, null);
                    textView2.setText(spannableString);
                    ((ViewGroup)view.findViewById(R.id.c_detail_bullets)).addView(textView2);
                }
            }
        }

        View backView = view.findViewById(R.id.back_job_detail);
        // findViewById returns null when the layout has no such view, so the listener is set only
        // when the view exists. Tapping it pops the back stack at once.
        if (backView != null) {
            backView.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View view) {
                    getFragmentManager().popBackStackImmediate();
                }
            });
        }

    }

    @Override
    public String getName() {
        // BaseFragment uses this name for tracking on each resume, so job must already be set,
        // which onCreate does.
        return "job_detail/"+job.getJobTitle();
    }

    @Override
    public void onResume() {
        super.onResume();
        // This is posted after super.onResume, so the view is tracked first. It tells subscribers
        // to unlock the right drawer while this screen is showing.
        BusProvider.getInstance().post(new RightDrawerStateEvent(false));
    }

    @Override
    public void onPause() {
        // This is posted before super.onPause and reverses the onResume message by sending locked
        // as true.
        BusProvider.getInstance().post(new RightDrawerStateEvent(true));
        super.onPause();
    }
}
