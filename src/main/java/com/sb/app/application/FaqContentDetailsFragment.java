/*
 * Shows one FAQ entry: the question title in a TextView and the answer as HTML in a transparent
 * WebView, under a toolbar titled "FAQ" whose up arrow passes control to the host activity's back
 * handling. newInstance stores the entry as a Parcelable under "content_details". onCreateView
 * reads it back and then calls initWidgets, which renders it. onAttach throws unless the parent
 * fragment or the host activity implements ResultListener.
 */
package com.sb.app.application;

import android.content.Context;
import android.graphics.Color;
import android.os.Bundle;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;

import com.brotecs.phoring.R;
import com.sb.app.application.util.Marker;
import com.sb.app.application.util.ResultListener;

import java.util.Objects;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FaqContentDetailsFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
public class FaqContentDetailsFragment extends Fragment implements Marker {   
    
    private TextView questionTitle;
    private WebView detailsWebView;
    
    /**
     * Set from the arguments in onCreateView, before initWidgets reads it.
     */
    private FaqSubModel faqItem;

    private Bundle arguments;
    /**
     * Inflated layout; initWidgets finds every view through it, so it must be assigned before
     * initWidgets runs.
     */
    View rootView;

    public FaqContentDetailsFragment() {
        // Required empty public constructor
    }
    

    /**
     * Use this factory method to create a new instance of
     * this fragment using the provided parameters.
     *
     * @return A new instance of fragment FaqContentDetailsFragment.
     */
    public static FaqContentDetailsFragment newInstance(FaqSubModel faqItem) {
        FaqContentDetailsFragment fragment = new FaqContentDetailsFragment();
        Bundle args = new Bundle();
        // This key must match the one read in onCreateView.
        args.putParcelable("content_details", faqItem);
        fragment.setArguments(args);
        return fragment;
    }

    private void initWidgets() {
        Toolbar toolBar = rootView.findViewById(R.id.faq_toolbar);
        toolBar.setTitle("FAQ");
        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolBar);
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }
        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up arrow calls the activity's onBackPressed.
                FaqContentDetailsFragment.this.getActivity().onBackPressed();
            }
        });

        //title
        questionTitle = rootView.findViewById(R.id.question_title);
        detailsWebView = rootView.findViewById(R.id.faq_details);

        questionTitle.setText(faqItem.getSubTitle());

        // With a null base URL the answer string is loaded as a UTF-8 HTML document, so markup in
        // the answer is rendered and not shown as text.
        detailsWebView.loadDataWithBaseURL(null,faqItem.getAnswer(),"text/html", "utf-8", null);
        detailsWebView.setBackgroundColor(Color.TRANSPARENT);
    }

    @Override
    public void onAttach(Context context) {
        super.onAttach(context != null?context:getContext());
        Fragment parentFragment = getParentFragment();
        // The parent fragment is checked before the activity. If neither implements
        // ResultListener, attaching fails with a ClassCastException.
        if (parentFragment != null && parentFragment instanceof ResultListener){
            ResultListener listener = (ResultListener) parentFragment;
        }
        else if (getActivity() != null && (getActivity() instanceof ResultListener)) {
            ResultListener listener = (ResultListener) getActivity();
        } else {
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq_content_details, container, false);
        arguments = getArguments();

        // The item is read only when arguments exist; newInstance always sets them.
        if (arguments != null){
            faqItem = getArguments().getParcelable("content_details");
        }

        initWidgets();
        return rootView;
    }
}
