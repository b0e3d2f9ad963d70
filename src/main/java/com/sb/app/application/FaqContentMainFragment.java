/*
 * Lists FAQ topics and lets the user search every question. onCreate parses a JSON document read
 * through FaqFileStore into FaqGroup topics, each holding FaqSubModel questions, and then flattens
 * all the questions into one searchable list. onCreateView wires a RecyclerView of topics and a
 * ListView of search results. Typing in the search box switches which of the two is visible and
 * filters the ListView. Tapping a question in either list sends the ResultListener chosen in
 * onAttach a Bundle with "faq_fragment" set to 1 and the item under "content_details".
 */
package com.sb.app.application;

import android.annotation.SuppressLint;
import android.content.Context;
import android.os.Bundle;
import android.os.Parcelable;
import android.text.Editable;
import android.text.TextWatcher;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.widget.AdapterView;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;
import androidx.appcompat.widget.Toolbar;
import androidx.fragment.app.Fragment;
import androidx.recyclerview.widget.DividerItemDecoration;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.brotecs.phoring.R;
import com.sb.app.application.util.FaqAdapter;
import com.sb.app.application.util.FaqGroup;
import com.sb.app.application.util.FaqFileStore;
import com.sb.app.application.util.FaqListAdapter;
import com.sb.app.application.util.Marker;
import com.sb.app.application.util.ResultListener;

import java.util.ArrayList;
import java.util.List;
import java.util.Objects;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * A simple {@link Fragment} subclass.
 * Use the {@link FaqContentMainFragment#newInstance} factory method to
 * create an instance of this fragment.
 */
@SuppressLint("ValidFragment")
public class FaqContentMainFragment extends Fragment implements Marker{
    private EditText searchEditText;
    private RecyclerView recyclerView;
    private ListView searchList;

    /**
     * Adapter over topics, built in initWidgets with itemClickListener.
     */
    public FaqAdapter faqAdapter;
    public FaqListAdapter searchAdapter;
    /**
     * Filled once in onCreate. The adapters are given this list and searchItems in initWidgets,
     * and onCreate runs before onCreateView, so both lists are loaded by the time the adapters are
     * built.
     */
    public List<FaqGroup> topics = new ArrayList<>();
    /**
     * Every question from every topic, in topic order, backing the search ListView.
     */
    public List<FaqSubModel> searchItems = new ArrayList<>();

    private Bundle arguments;
    View rootView;

    public FaqContentMainFragment() {
    // Required empty public constructor
    }

    /**
     * Expects {"data":[{"topic":...,"questions":[{"tag":...,"answer":...}]}]}; each question's
     * "tag" becomes the FaqSubModel title. A missing file or an empty string leaves topics empty.
     */
    private void loadFaqData() {
        FaqFileStore fs = new FaqFileStore(getContext());
        String data = fs.readFile("new_faq_file");

        if (data != null && !data.isEmpty()) {
            try {
                JSONObject jsonData = new JSONObject(data);
                JSONArray dataArray = jsonData.getJSONArray("data");

                for (int i = 0; i < dataArray.length(); i++) {
                    JSONObject groupObject = dataArray.getJSONObject(i);
                    String topic = groupObject.getString("topic");

                    JSONArray questionsArray = groupObject.getJSONArray("questions");
                    List<FaqSubModel> questions = new ArrayList<>();

                    for (int j = 0; j < questionsArray.length(); j++) {
                        JSONObject questionObject = questionsArray.getJSONObject(j);
                        String question = questionObject.getString("tag");
                        String answer = questionObject.getString("answer");
                        questions.add(new FaqSubModel(question, answer));
                    }

                    FaqGroup faqGroup = new FaqGroup(topic, questions);
                    // A group is added only after all its questions have parsed, so a group that
                    // fails part-way is dropped whole.
                    topics.add(faqGroup);
                }
            } catch (JSONException e) {
                // A malformed element stops parsing there; groups already added stay in topics.
                e.printStackTrace();
            }
        }
    }


    /**
     * Appends without clearing, so each extra call adds every question again.
     */
    private void flattenTopics() {
        for (int i = 0; i < topics.size(); i++) {
            searchItems.addAll(topics.get(i).getItems());
        }
    }

    TextWatcher searchWatcher = new TextWatcher() {
        @Override
        public void beforeTextChanged(CharSequence s, int start, int count, int after) {
        }

        @Override
        public void onTextChanged(CharSequence s, int start, int before, int count) {
        }

        @Override
        public void afterTextChanged(Editable s) {
            // Uses the trimmed length, so text of only spaces counts as empty and brings the topic
            // list back.
            int length = s.toString().trim().length();
            if (length > 0) {
                // Removes every compound drawable from the search box once text is present; the
                // empty branch does not put them back.
                searchEditText.setCompoundDrawablesWithIntrinsicBounds(0, 0, 0, 0);
                recyclerView.setVisibility(View.GONE);
                searchList.setVisibility(View.VISIBLE);
            } else if (length == 0) {
                recyclerView.setVisibility(View.VISIBLE);
                searchList.setVisibility(View.GONE);
            }

            // Filters on every edit with the trimmed text, including when the text is empty.
            searchAdapter.getFilter().filter(s.toString().trim());
            searchAdapter.notifyDataSetChanged();
        }
    };

    private void initWidgets() {
        searchEditText = rootView.findViewById(R.id.faq_content_main_search);
        searchEditText.addTextChangedListener(searchWatcher);

        recyclerView = rootView.findViewById(R.id.faq_recycler);
        TextView noSearchedItems = rootView.findViewById(R.id.no_matches_found);
        searchList = rootView.findViewById(R.id.faq_recycler_search_items);

        LinearLayoutManager layoutManager = new LinearLayoutManager(getActivity());
        faqAdapter = new FaqAdapter(topics, itemClickListener);
        recyclerView.setLayoutManager(layoutManager);
        recyclerView.setAdapter(faqAdapter);
        DividerItemDecoration dividerItemDecoration = new DividerItemDecoration(recyclerView.getContext(),layoutManager.getOrientation());
        recyclerView.addItemDecoration(dividerItemDecoration);

        // The search list shows the flattened questions, not the groups.
        searchAdapter = new FaqListAdapter(getContext(), searchItems);
        searchList.setAdapter(searchAdapter);
        searchList.setDivider(getResources().getDrawable(R.drawable.countrycodelistdivider, null));
        searchList.setOnItemClickListener(new AdapterView.OnItemClickListener() {
            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                Bundle args = new Bundle();
                args.putInt("faq_fragment", 1);
                // The cast expects FaqListAdapter items to be FaqSubModel. The Bundle has the same
                // shape as the one itemClickListener sends, so the receiver handles both taps the
                // same way.
                args.putParcelable("content_details", (Parcelable) searchAdapter.getItem(position));
                listener.onResult(args);
            }
        });

        Toolbar toolBar = rootView.findViewById(R.id.faq_toolbar);
        toolBar.setTitle("FAQ");

        ((AppCompatActivity) Objects.requireNonNull(getActivity())).setSupportActionBar(toolBar);

        // Shows the up arrow only when the action bar installed above exists.
        if (((AppCompatActivity) getActivity()).getSupportActionBar() != null) {
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayHomeAsUpEnabled(true);
            Objects.requireNonNull(((AppCompatActivity) getActivity()).getSupportActionBar()).setDisplayShowHomeEnabled(true);
        }

        toolBar.setNavigationOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The up arrow calls the activity's onBackPressed.
                FaqContentMainFragment.this.getActivity().onBackPressed();
            }
        });
    }

    /**
     * Sets an empty Bundle, so getArguments is non-null but carries nothing.
     */
    public static FaqContentMainFragment newInstance() {
        FaqContentMainFragment fragment = new FaqContentMainFragment();
        Bundle args = new Bundle();
        fragment.setArguments(args);
        return fragment;
    }

    /**
     * Tap handler for questions in the topic list, passed to FaqAdapter in initWidgets.
     */
    private FaqAdapter.FaqItemClickListener itemClickListener = new FaqAdapter.FaqItemClickListener() {
        @Override
        public void onItemClick(FaqSubModel item) {
            Bundle bundle = new Bundle();
            bundle.putInt("faq_fragment", 1);
            bundle.putParcelable("content_details", item);
            listener.onResult(bundle);
        }
    };


    /**
     * Set in onAttach, which runs before any click can reach the handlers that use it.
     */
    private ResultListener listener;
    @Override
    public void onAttach(Context context) {
        // Falls back to getContext when the framework passes a null context.
        super.onAttach(context != null?context:getContext());
        Fragment parentFragment = getParentFragment();
        // A parent fragment that implements ResultListener is used before the activity; if neither
        // implements it, attaching throws ClassCastException.
        if (parentFragment != null && parentFragment instanceof ResultListener){
            listener = (ResultListener) parentFragment;
        }
        else if (getActivity() != null && (getActivity() instanceof ResultListener)) {
            listener = (ResultListener) getActivity();
        } else {
            throw new ClassCastException(getActivity().toString() + " must implement OnFragmentInteractionListener");
        }
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Order matters: flattenTopics reads the topics that loadFaqData fills.
        loadFaqData();
        flattenTopics();
    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container,
                             Bundle savedInstanceState) {
        rootView = inflater.inflate(R.layout.fragment_faq_content_main, container, false);
        arguments = getArguments();

        // Keeps the soft keyboard hidden when the screen opens, even though a search box is
        // present.
        Objects.requireNonNull(getActivity()).getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_STATE_ALWAYS_HIDDEN);

        initWidgets();
        return rootView;
    }
}
