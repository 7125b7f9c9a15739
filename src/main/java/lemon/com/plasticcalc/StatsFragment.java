package lemon.com.plasticcalc;

import android.graphics.Color;
import android.os.Bundle;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.RadioButton;
import android.widget.Spinner;

import androidx.annotation.NonNull;
import androidx.fragment.app.Fragment;

import com.github.mikephil.charting.charts.LineChart;
import com.github.mikephil.charting.components.XAxis;
import com.github.mikephil.charting.data.Entry;
import com.github.mikephil.charting.data.LineData;
import com.github.mikephil.charting.data.LineDataSet;
import com.github.mikephil.charting.formatter.ValueFormatter;
import com.github.mikephil.charting.interfaces.datasets.ILineDataSet;
import com.github.mikephil.charting.utils.EntryXComparator;
import com.google.firebase.auth.FirebaseAuth;
import com.google.firebase.auth.FirebaseUser;
import com.google.firebase.database.DataSnapshot;
import com.google.firebase.database.DatabaseError;
import com.google.firebase.database.DatabaseReference;
import com.google.firebase.database.FirebaseDatabase;
import com.google.firebase.database.Query;
import com.google.firebase.database.ValueEventListener;

import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Set;

/**
 * Charts daily plastic weight over the range picked in the spinner, either for the signed-in user
 * ("Daily User Sums/<uid>") or for all users ("Daily Sums"). Keys are read as yyyy-MM-dd strings
 * with numeric values.
 */
public class StatsFragment extends Fragment implements AdapterView.OnItemSelectedListener, View.OnClickListener {
    private final String TAG = "StatsFragment";
    private Spinner statsSpinner;
    private RadioButton yourStatsBtn;
    private RadioButton allUserStatsBtn;
    private LineChart myGraphView;
    private LineChart allUsersGraphView;
    /**
     * yValues and strDateList run in parallel. An entry's x is its index in strDateList, and the
     * axis formatter reads labels from that same list, so both must be cleared and refilled
     * together.
     */
    private List<Entry> yValues = new ArrayList<>();
    private ArrayList<String> strDateList  = new ArrayList<>();
    private Query myQuery;
    private ValueEventListener myValueEventListener;
    private DatabaseReference dailyUserSums;

    private FirebaseUser currentUser;
    private FirebaseAuth mAuth;
    private DatabaseReference rootReference;
    private boolean reversed = false; //reversed boolean is used to make sure the date list is in order; only want to do it once per data fetch
    /**
     * 7 also switches the x labels to weekday names. -1 is replaced by the computed day count when
     * the first snapshot arrives.
     */
    private int mCurrentRange = 7; // 7 = week; -1 = all
    /** @brief Android lifecycle methods */

    //Inflate the layout; this is where GUI elements will be initialized and event listeners set
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState){
        View view = inflater.inflate(R.layout.fragment_stats, container, false);
        yourStatsBtn = view.findViewById(R.id.radio_your_stats);
        allUserStatsBtn = view.findViewById(R.id.radio_all_user_stats);

        yourStatsBtn.setOnClickListener(this);
        allUserStatsBtn.setOnClickListener(this);

        //initialize spinner based on the items in R.array.range_array
        ArrayAdapter<CharSequence> spinAdapter = ArrayAdapter.createFromResource(getContext(), R.array.range_array, android.R.layout.simple_spinner_item);
        //specify the layout to use when the list of choices appears
        spinAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
        //apply the adapter to the spinner
        statsSpinner = view.findViewById(R.id.stats_spinner);
        statsSpinner.setAdapter(spinAdapter);

        //set listener on the item select to capture when an item is selected
        statsSpinner.setOnItemSelectedListener(this);

        //set up the LineChart
        myGraphView = view.findViewById(R.id.yourGraph);
        myGraphView.setScaleEnabled(false); //no zoom
        myGraphView.getAxisRight().setEnabled(false); //don't show right axis
        myGraphView.getXAxis().setDrawGridLines(false); //don't draw vertical grid lines
        myGraphView.setTouchEnabled(true); //touch enabled to get the marker view on selected point
        MyCustomMarkerView mv = new MyCustomMarkerView(getContext(), R.layout.custom_marker_view_layout);
        myGraphView.setMarker(mv); //set the marker view on the graph
        myGraphView.getDescription().setText(getString(R.string.plastic_weight));

        yourStatsBtn.setChecked(true); //set yourStatsBtn checked on create/start
        // Must run after the chart and radio buttons are looked up, because it reads both.
        initializeFields();

        return view;
    }

    @Override
    public void onStart(){
        super.onStart();
        myQuery.removeEventListener(myValueEventListener); // on the first start, initializeFields has already added it
        myQuery.addValueEventListener(myValueEventListener);
    }

    @Override
    public void onStop(){
        super.onStop();
        myQuery.removeEventListener(myValueEventListener);
    }

    /** @brief Main logic methods */

    private void initializeFields(){
        rootReference = FirebaseDatabase.getInstance().getReference();
        mAuth = FirebaseAuth.getInstance();
        currentUser = mAuth.getCurrentUser();

        // Detach from the old query before myQuery is replaced, or the old path would keep feeding
        // the same lists.
        if(myValueEventListener != null) {
            myQuery.removeEventListener(myValueEventListener); //if myValueEventListener has already been initialized, remove it
        }

        reversed = false;
        yValues.clear(); // y values: weight of plastic Doubles
        strDateList.clear(); // list of dates for the x axis
        myGraphView.getXAxis().resetAxisMaximum(); // reset the x axis max

        //check which radio button is checked and query the corresponding database path
        if(yourStatsBtn.isChecked()){
            Log.d(TAG, "yourStatsBtn.isChecked() = " + yourStatsBtn.isChecked());
            myQuery = rootReference.child("Daily User Sums").child(currentUser.getUid());
        }
        if(allUserStatsBtn.isChecked()){
            Log.d(TAG, "allUserStatsBtn.isChecked() = " + allUserStatsBtn.isChecked());
            myQuery = rootReference.child("Daily Sums");
        }
        setMyValueEventListener();
        myQuery.addValueEventListener(myValueEventListener); // add the listener to begin data pull
    }

    //setMyValueEventListener is set up as a method because when the user changes the range in the spinner, this listener has to be reset and used again
    private void setMyValueEventListener(){
        myValueEventListener = new ValueEventListener() {
            @Override
            public void onDataChange(@NonNull DataSnapshot dataSnapshot) {
                //firebase stores the values as Doubles
                Iterable<DataSnapshot> dataSnapshotChildren = dataSnapshot.getChildren();

                List<HashMap<String, Double>> hashMapDateList = new ArrayList<>();

                //create a hashmap for each DataSnapshot in dataSnapshotChildren
                for(DataSnapshot child : dataSnapshotChildren){
                    double doubleAmt = child.getValue(Double.class);
                    String date = child.getKey();
                    HashMap<String, Double> hashMap = new HashMap<>();
                    hashMap.put(date, doubleAmt);

                    hashMapDateList.add(hashMap);
                }

                //do not want to populate the graph if there is no data
                if(hashMapDateList.size() != 0 && reversed == false){
                    SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");

                    //get earliest date
                    String earliestDate = getFirstKeyFromHashMap(hashMapDateList.get(0));
                    if(mCurrentRange == -1){ //if they want all, range should be the difference between the earliest date and the most recent
                        mCurrentRange = getRangeBetweenTwoDates(earliestDate);
                    }
                    //date of the first entry returned

                    Calendar calendar = Calendar.getInstance();

                    String tmpStr;
                    String dateToAdd;
                    //populate strDateList
                    do{
                        // Walks back from yesterday, so today is never plotted. It stops at the
                        // oldest key or after mCurrentRange days; with range 7 that covers
                        // yesterday back to seven days ago.
                        calendar.add(Calendar.DATE, -1);

                        tmpStr = sdf.format(calendar.getTime()); //tempStr gets next most recent date

                        if(!strDateList.contains(tmpStr)){
                            strDateList.add(tmpStr); //add tmpStr to the x axis string list
                        }
                    }while(!earliestDate.equals(tmpStr) && strDateList.size() < mCurrentRange); // once tmpStr is equal to the earliestDate, stop looking for dates

                    if(reversed == false) {
                        // Dates were collected newest first, so after this index 0 is the oldest
                        // day.
                        Collections.reverse(strDateList); //reverse the order of strDateList so the dates will be in the correct order
                        reversed = true;
                    }
                    //use strDateList to create Entries to add to ArrayList<Entries> yValues
                    for(int i = 0; i < strDateList.size(); i++){
                        dateToAdd = strDateList.get(i);

                        // Days without a key get weight 0, so gaps plot as zero rather than as
                        // breaks in the line.
                        double weight = findWeightInArrayList(dateToAdd, hashMapDateList); // get weight of plastic from hashMapDateList for the date currently being processed
                        Entry dataEntry = new Entry(i, (float)weight);

                        if(!yValues.contains(dataEntry)){
                            yValues.add(dataEntry);
                        }
                    }
                    //when done filling yValues ArrayList<Entry>
                    showUserStats();
                } //end if statement
            } //end onDataChange

            @Override
            public void onCancelled(@NonNull DatabaseError databaseError) {
            }
        };
    }

    //method to get the key from a HashMap
    private String getFirstKeyFromHashMap(HashMap<String, Double> dateHashMap){
        // Each map holds a single date. The "-" returned for an empty map never matches a
        // yyyy-MM-dd date.
        Set<String> setOfKeys = dateHashMap.keySet();
        Iterator<String> it = setOfKeys.iterator();
        if(it.hasNext()){
            return it.next();
        }
        return "-";
    }

    //this method finds the corresponding weight based on the date given
    private double findWeightInArrayList(String dateToGet, List<HashMap<String, Double>> dateList){
        // The first matching map wins, and the result is 0.0 when the date is absent or its value
        // is null.
        Double weight = 0.0;
        String key;
        for(HashMap<String, Double> h : dateList){
            key = getFirstKeyFromHashMap(h);
            if(key.equals(dateToGet) && h.get(key) != null){ //if the key matches the date given and value at the position isn't null
                weight = h.get(key);
                break;
            }
        }

        return weight;
    }

    private void showUserStats(){
        Log.d(TAG, "showUserStats");
        Collections.sort(yValues, new EntryXComparator()); //send yValues to be sorted based on the x Value
        //Sends entries to LineDataSet
        LineDataSet iLineDataSet = new LineDataSet(yValues, getString(R.string.daily_stats));
        iLineDataSet.setFillAlpha(110);
        iLineDataSet.setColor(Color.GREEN);
        iLineDataSet.setLineWidth(3.5f);
        iLineDataSet.setValueTextSize(10f);
        iLineDataSet.setValueTextColor(Color.BLUE);
        iLineDataSet.setDrawValues(false); //don't draw the values
        if(mCurrentRange > 30 || mCurrentRange < 0){ //for ranges longer than 30 days and all, don't draw the data points
            iLineDataSet.setDrawCircles(false);
        }

        List<ILineDataSet> iLineDataSetList = new ArrayList<>();
        iLineDataSetList.add(iLineDataSet);

        LineData lineData = new LineData(iLineDataSetList);

        myGraphView.setData(lineData);
        XAxis xAxis = myGraphView.getXAxis();
        xAxis.setLabelCount(7);
        // The formatter keeps a reference to strDateList, not a copy, so clearing the list also
        // changes the labels.
        xAxis.setValueFormatter(new MyAxisValueFormatter(strDateList));
        // Whole steps keep every label on an index that exists in strDateList.
        xAxis.setGranularity(1f); // only intervals of 1 day
        myGraphView.notifyDataSetChanged();
        myGraphView.invalidate();
    }

    /** @brief GUI and event listener callbacks*/

    @Override
    public void onItemSelected(AdapterView<?> adapterView, View view, int position, long id) {
        // Relies on position 4 of range_array being the "all" entry, so reordering the array
        // breaks this. Every other entry must hold its day count in digits; for example "30 days"
        // gives 30.
        String selectedFromSpinner = adapterView.getItemAtPosition(position).toString();
        // Remove before setMyValueEventListener replaces the field, or the old listener instance
        // stays attached with no way to remove it.
        myQuery.removeEventListener(myValueEventListener); //remove then add after changing the queries range parameter
        if(selectedFromSpinner.equals(getResources().getStringArray(R.array.range_array)[4])){ //if all is selected
            if(mCurrentRange != -1){
                reversed = false;
            }

            mCurrentRange = -1;
            setMyValueEventListener();
        } else { //all other options contain a number of days
            //get the numbers out of the string
            selectedFromSpinner = selectedFromSpinner.replaceAll("[^0-9]", "");

            try{
                int daysAgo = Integer.parseInt(selectedFromSpinner);
                if(daysAgo != mCurrentRange){
                    reversed = false;
                }

                mCurrentRange = daysAgo; //set mCurrentRange to selectedItem

                Query orderedQuery = myQuery.orderByKey();
                String startAt = createStartAtValue(daysAgo + 1); //create the startAt value to use in the query

                orderedQuery.startAt(startAt);
                setMyValueEventListener();
            } catch(NumberFormatException nfe){
                // An entry with no digits parses "" and lands here, leaving the range unchanged.
                Log.d(TAG, "onItemSelected: " + nfe.toString());
            }

        }
        // Cleared after the old listener is removed and before the new one is added, so the next
        // snapshot fills empty lists.
        reversed = false;
        yValues.clear(); // y values: weight of plastic Doubles
        strDateList.clear(); // list of dates for the x axis
        myGraphView.getXAxis().resetAxisMaximum(); //reset the x axis max
        myQuery.addValueEventListener(myValueEventListener);
    }

    @Override
    public void onNothingSelected(AdapterView<?> adapterView) {

    }

    //method to be used when either stats radio button is clicked
    @Override
    public void onClick(View view) {
        // Both radio buttons share this handler; initializeFields picks the path from whichever
        // button is checked.
        initializeFields();
    }

    /** @brief Helper methods*/

    //pass in a yyyy-MM-dd string and return the 'EE' format day of the week it corresponds to
    private String getDayOfWeekFromStr(String dateStr){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dayOfWeek = "";
        try{
            Date date = sdf.parse(dateStr);
            dayOfWeek = new SimpleDateFormat("EE").format(date);
        } catch (ParseException e) {
            e.printStackTrace();
        }

        return dayOfWeek;
    }
    /**
     * Turns yyyy-MM-dd into MM/dd, and returns "" when dateStr does not parse.
     */
    private String removeYearFromDate(String dateStr){
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        String dateWithoutYear = "";
        try{
            Date date = sdf.parse(dateStr);
            dateWithoutYear = new SimpleDateFormat("MM/dd").format(date);
        } catch(ParseException e){
            e.printStackTrace();
        }
        return dateWithoutYear;
    }

    /**
     * @brief method used to create the string used as the startValue for the query
     */
    private String createStartAtValue(int dayRange){
        Calendar calendar = Calendar.getInstance();
        calendar.add(Calendar.DATE, -dayRange);
        SimpleDateFormat simpleDateFormat = new SimpleDateFormat("yyyy-MM-dd");

        return simpleDateFormat.format(calendar.getTime());
    }

    /**
     * Counts days from yesterday back to earliestDate by comparing strings, which works because
     * yyyy-MM-dd sorts by date. If earliestDate is three days before today the result is 3; today or
     * later gives 1.
     */
    private int getRangeBetweenTwoDates(String earliestDate){
        Calendar calendar = Calendar.getInstance();
        SimpleDateFormat sdf = new SimpleDateFormat("yyyy-MM-dd");
        int days = 0;

        String dateStr;
        do{
            calendar.add(Calendar.DATE, -1);
            dateStr = sdf.format(calendar.getTime());
            days++;
        }while(earliestDate.compareTo(dateStr) < 0); // stop once dateStr reaches earliestDate (also when earliestDate is today or later)
        return days;
    }

    /**
     * MyAxisValueFormatter
     * Custom axis value formatter for the xAxis labels. The xAxis is 0,1,2 and each number has a corresponding string in ArrayList values. String in the string arraylist is returned based on the float given
     */
    public class MyAxisValueFormatter extends ValueFormatter{
        private ArrayList<String> values;

        public MyAxisValueFormatter(ArrayList<String> values){
            this.values = values;
        }

        @Override
        public String getFormattedValue(float value) {
            int index = (int) value;
            if(index < values.size() && index >= 0){ //only go up to values.size() - 1, indexes larger or smaller go to 0
                String date = values.get(index);
                String formattedDate;
                if(mCurrentRange == 7){ //if week
                    formattedDate = getDayOfWeekFromStr(date);
                } else{ //any other range
                    formattedDate = removeYearFromDate(date);
                }
                return formattedDate;
            }

            return "0";
        }
    }
}
