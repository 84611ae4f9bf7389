/*
 * Shows each QuestionItem as one settings row and writes the user's answers back into the host
 * SettingsActivity's settingsData or emailSettingsData maps, keyed by the item's field. getView
 * inflates or reuses a row and attaches radio-group and spinner listeners. It then hides every
 * answer widget, shows only the one that matches the item's choice string, and presets it from the
 * item's value. Every listener and several bind branches cast the activity, so it must be a
 * SettingsActivity. Listeners also update the item's value in questionItems, so rebinding a
 * scrolled-away row shows the latest answer.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.QuestionItem;
import com.dorvitra.mobile.utils.RangeSeekBar;

import java.text.SimpleDateFormat;
import java.util.Arrays;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

public class SettingsAdapter extends BaseAdapter {

	private static final String LOG_TAG = "fubarApp";
	private static final String PLACES_API_BASE = "https://maps.googleapis.com/maps/api/place";
	private static final String TYPE_AUTOCOMPLETE = "/autocomplete";
	private static final String OUT_JSON = "/json";
	private static final String API_KEY = "YOUR_API_KEY";
	
	String[] choices = {"Everyone", "Friends", "Family", "Nobody"};
	/**
	 * Index-aligned with choices: the label at index i stores the value at index i, so "Everyone"
	 * stores "2" and "Nobody" stores "0".
	 */
	String[] choiceValues = {"2", "1", "3", "0"};
	
	String[] simpleChoices = {"Anyone", "Members", "Friends"};
	/**
	 * Index-aligned with simpleChoices, so "Members" at index 1 stores "1".
	 */
	String[] simpleChoiceValues = {"0", "1", "2"};
	
	String[] sexChoices = {"Male", "Female"};
	String[] sexChoiceValues = {"M", "F"};
	
	String[] relationshipOptions = {"Any", "Private", "Single", "In a relationship", "Married", "Open Relationship", "Engaged", "It's Complicated", "Widowed"};
	/**
	 * Index-aligned with relationshipOptions, so "Any" at index 0 stores "-1" and "Widowed" at
	 * index 8 stores "7".
	 */
	String[] relationshipValues = {"-1", "0", "1", "2", "3", "4", "5", "6", "7"};

	private Activity activity;
	private LayoutInflater inflater=null;
	public ImageLoader imageLoader;
	private QuestionItem[] questionItems;
	/**
	 * True only while getView itself checks a radio button, so the change listener can tell that
	 * programmatic change apart from a user tap.
	 */
	private boolean bindingRow = false;
	
	public SettingsAdapter(Activity a, QuestionItem[] questionItemsP) {
		activity = a;
		questionItems = questionItemsP;
		// The inflater is bound to the activity passed to this adapter.
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        imageLoader = new ImageLoader(activity.getApplicationContext());
	}
	
	public void refill(QuestionItem[] questionItemsP) {
		questionItems = questionItemsP;
		// Makes the list query getCount and getView again, so rows are rebuilt from the new array.
		this.notifyDataSetChanged();
	}

	@Override
	public int getCount() {
		// Before any array is supplied, a null array gives an empty list instead of a
		// NullPointerException.
		if (questionItems == null) {
			return 0;
		}
		return questionItems.length;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position as a boxed Integer, not the QuestionItem; the item itself is
		// reached only through questionItems[position].
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		View vi=convertView;
        // A recycled row keeps its old widgets and listeners, so everything below rebinds it for
        // the current position.
        if(convertView==null) {
        	vi = inflater.inflate(R.layout.settings_item, null);
        }
        // radio box
        RadioGroup yesNo = (RadioGroup) vi.findViewById(R.id.yesno); // radio buttons
        // The listener is replaced on every bind because rows are recycled; it captures the final
        // position, so it writes to the item this row currently shows.
        yesNo.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener () {
        	@Override
        	public void onCheckedChanged(RadioGroup arg0, int arg1) {
        		RadioButton yes = (RadioButton) arg0.findViewById(R.id.yes);
        		// Yes normally stores "1", but stealth and friend_alerts_off store the opposite:
        		// answering Yes on stealth puts stealth=0 into settingsData and sets the item's
        		// value to "0".
        		if (yes.isChecked()) {
        			// yes button checked
        			if (questionItems[position].field.equals("stealth") || questionItems[position].field.equals("friend_alerts_off")) {
        				//inverse stealth...
        				//inverse friend_alerts_off
        				((SettingsActivity) activity).settingsData.put(questionItems[position].field+"", "0");
        				questionItems[position].value = "0";
        			}
        			else {
        				((SettingsActivity) activity).settingsData.put(questionItems[position].field+"", "1");
        				questionItems[position].value = "1";
        			}
        		}
        		else {
        			// no button checked
        			if (questionItems[position].field.equals("stealth") || questionItems[position].field.equals("friend_alerts_off")) {
        				//inverse stealth...
        				//inverse friend_alerts_off
        				((SettingsActivity) activity).settingsData.put(questionItems[position].field+"", "1");
        				questionItems[position].value = "1";
        			}
        			else {
        				((SettingsActivity) activity).settingsData.put(questionItems[position].field+"", "0");
        				questionItems[position].value = "0";
        			}
        			// The warning appears only when the user sets the answer to No, the item has
        			// alert set and desc is not empty.
        			if (questionItems[position].alert && !bindingRow) {
	        			// pop up for warning if any
	        			if (questionItems[position].desc.length() > 0) {
	        				AlertDialog.Builder alert = new AlertDialog.Builder(activity, R.style.MyAlertDialogStyle);
        					alert.setTitle("");
        					alert.setMessage(questionItems[position].desc);
        					alert.setPositiveButton("OK", new DialogInterface.OnClickListener() {
        						public void onClick(final DialogInterface dialogInterface, int setting) {
        							dialogInterface.cancel();
        						}
        					});
        					AlertDialog alertDialog = alert.create();
        					// Any exception from show() is swallowed, so the answer already
        					// written above stays saved even when the dialog cannot appear.
        					try {
        						alertDialog.show();
        					}
        					catch (Exception e) {
        					}
	        			}
        			}
        		}
        	}
        });

        Spinner choice = (Spinner) vi.findViewById(R.id.choice);

        // pos indexes the value array for the item's choice kind, which shares its order with the
        // label array that getView gave the spinner. Only the emailpref branch also updates the
        // item's value and title; the other kinds write only to settingsData.
        choice.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
        	public void onItemSelected(AdapterView<?> parent, View view, int pos, long id) {
        		if (questionItems[position].choice.equals("simple")) {
        			((SettingsActivity) activity).settingsData.put(questionItems[position].field+"", simpleChoiceValues[pos]);
        		}
        		else if (questionItems[position].choice.equals("multiple")) {
        			((SettingsActivity) activity).settingsData.put(questionItems[position].field+"", choiceValues[pos]);
        		}
        		else if (questionItems[position].choice.equals("sex")) {
        			((SettingsActivity) activity).settingsData.put(questionItems[position].field+"", sexChoiceValues[pos]);
        		}
        		else if (questionItems[position].choice.equals("relationship")) {
        			((SettingsActivity) activity).settingsData.put(questionItems[position].field+"", relationshipValues[pos]);
        		} 
        		else if (questionItems[position].choice.equals("emailpref")) {
        			((SettingsActivity) activity).emailSettingsData.put(questionItems[position].field+"", ((SettingsActivity) activity).emailPrefValues[pos]);
        			// Keeping value and title in step lets a rebind reselect the same entry.
        			questionItems[position].value = ((SettingsActivity) activity).emailPrefValues[pos];
        			questionItems[position].title = ((SettingsActivity) activity).emailPrefOptions[pos];
        		}
        	}

        	public void onNothingSelected(AdapterView<?> parent) {
        	}
        });    
                        
        TextView text = (TextView) vi.findViewById(R.id.question);
        TextView field = (TextView) vi.findViewById(R.id.field);

        text.setText(questionItems[position].question);
        // The field TextView shows the choice kind string, not the field name.
        field.setText(questionItems[position].choice);
        // hide answer buttons by default
		((RadioGroup) vi.findViewById(R.id.yesno)).setVisibility(View.GONE);
		((Spinner) vi.findViewById(R.id.choice)).setVisibility(View.GONE);
		((LinearLayout) vi.findViewById(R.id.textLayout)).setVisibility(View.GONE);
		((LinearLayout) vi.findViewById(R.id.interactionAgeLayout)).setVisibility(View.GONE);
		((TextView) vi.findViewById(R.id.question)).setTextColor(Color.WHITE);
		// check answer
		if (questionItems[position].choice.equals("yesno")) {
			((RadioGroup) vi.findViewById(R.id.yesno)).setVisibility(View.VISIBLE);
			// RadioGroup.check fires the change listener synchronously, so the flag is raised
			// around these calls. The listener still writes the bound answer into settingsData,
			// but it skips the warning dialog.
			bindingRow = true;
			// For stealth or friend_alerts_off, a value of "1" checks No; for any other field it
			// checks Yes.
			if (questionItems[position].value.equals("1")) {
				if (questionItems[position].field.equals("stealth") || questionItems[position].field.equals("friend_alerts_off")) {
					((RadioGroup) vi.findViewById(R.id.yesno)).check(R.id.no);
					//inverse stealth...
					//inverse friend_alerts_off
				}
				else {
					((RadioGroup) vi.findViewById(R.id.yesno)).check(R.id.yes);
				}
			}
			else {
				if (questionItems[position].field.equals("stealth") || questionItems[position].field.equals("friend_alerts_off")) {
					((RadioGroup) vi.findViewById(R.id.yesno)).check(R.id.yes);
					//inverse stealth...
					//inverse friend_alerts_off
				}
				else {
					((RadioGroup) vi.findViewById(R.id.yesno)).check(R.id.no);
				}
			}
			// Cleared right after binding so that later taps by the user can show the warning.
			bindingRow = false;
		}
		else {
			if (questionItems[position].choice.equals("simple")) {
				List<String> list = Arrays.asList(simpleChoices);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				((Spinner) vi.findViewById(R.id.choice)).setAdapter(dataAdapter);
				((Spinner) vi.findViewById(R.id.choice)).setVisibility(View.VISIBLE);
				// Selects the label whose value equals the item's value. A null or unmatched value
				// leaves the spinner on its default entry.
				for (int i = 0; i < simpleChoices.length; i++) {
					if (questionItems[position].value != null && questionItems[position].value.equals(simpleChoiceValues[i])) {
						((Spinner) vi.findViewById(R.id.choice)).setSelection(i);
						break;
					}
				}
			}
			else if (questionItems[position].choice.equals("multiple")) {
				List<String> list = Arrays.asList(choices);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				((Spinner) vi.findViewById(R.id.choice)).setAdapter(dataAdapter);
				((Spinner) vi.findViewById(R.id.choice)).setVisibility(View.VISIBLE);
				for (int i = 0; i < choices.length; i++) {
					if (questionItems[position].value != null && questionItems[position].value.equals(choiceValues[i])) {
						((Spinner) vi.findViewById(R.id.choice)).setSelection(i);
						break;
					}
				}
			}
			else if (questionItems[position].choice.equals("relationship")) {
				List<String> list = Arrays.asList(relationshipOptions);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				((Spinner) vi.findViewById(R.id.choice)).setAdapter(dataAdapter);
				((Spinner) vi.findViewById(R.id.choice)).setVisibility(View.VISIBLE);
				for (int i = 0; i < relationshipOptions.length; i++) {
					if (questionItems[position].value != null && questionItems[position].value.equals(relationshipValues[i])) {
						((Spinner) vi.findViewById(R.id.choice)).setSelection(i);
						break;
					}
				}
			}
			else if (questionItems[position].choice.equals("emailpref")) { 
				List<String> list = Arrays.asList(((SettingsActivity) activity).emailPrefOptions);
				// emailPrefOptions and emailPrefValues come from the activity and must be
				// index-aligned, because the loop below reads emailPrefValues with indexes bounded
				// by emailPrefOptions.length.
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, R.layout.email_pref_spinner, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				Spinner spinner = (Spinner) vi.findViewById(R.id.choice);
				spinner.setAdapter(dataAdapter);
				spinner.setPrompt("Emails per day");
				((Spinner) vi.findViewById(R.id.choice)).setVisibility(View.VISIBLE);
				for (int i = 0; i < ((SettingsActivity) activity).emailPrefOptions.length; i++) {
					if (questionItems[position].value != null && questionItems[position].value.equals(((SettingsActivity) activity).emailPrefValues[i])) {
						((Spinner) vi.findViewById(R.id.choice)).setSelection(i);
						break;
					}
				}
			}
			else if (questionItems[position].choice.equals("sex")) {
				List<String> list = Arrays.asList(sexChoices);
				ArrayAdapter<String> dataAdapter = new ArrayAdapter<String>(activity, android.R.layout.simple_spinner_item, list);
				dataAdapter.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
				((Spinner) vi.findViewById(R.id.choice)).setAdapter(dataAdapter);
				((Spinner) vi.findViewById(R.id.choice)).setVisibility(View.VISIBLE);
				for (int i = 0; i < sexChoices.length; i++) {
					if (questionItems[position].value != null && questionItems[position].value.equals(sexChoiceValues[i])) {
						((Spinner) vi.findViewById(R.id.choice)).setSelection(i);
						break;
					}
				}
			}
			else if (questionItems[position].choice.equals("text")) {
				((LinearLayout) vi.findViewById(R.id.textLayout)).setVisibility(View.VISIBLE);
				((TextView) vi.findViewById(R.id.textLbl)).setText(questionItems[position].value);
				((SettingsActivity) activity).settingsData.put(questionItems[position].field+"", questionItems[position].value);
				// An empty value turns the question red as a sign that it is unanswered, but the
				// empty string is still copied into settingsData.
				if (questionItems[position].value.equals("")) {
					((TextView) vi.findViewById(R.id.question)).setTextColor(Color.RED);
				}
			}
			else if (questionItems[position].choice.equals("password")) {
				((LinearLayout) vi.findViewById(R.id.textLayout)).setVisibility(View.VISIBLE);
				((TextView) vi.findViewById(R.id.textLbl)).setText("*******");
				((SettingsActivity) activity).settingsData.put(questionItems[position].field+"", questionItems[position].value);
				if (questionItems[position].value.equals("")) {
					((TextView) vi.findViewById(R.id.question)).setTextColor(Color.RED);
				}
			}
			
			else if (questionItems[position].choice.equals("dob")) {
				((LinearLayout) vi.findViewById(R.id.textLayout)).setVisibility(View.VISIBLE);
				// An empty date, or one starting with "0-0-0", is treated as unset and marked red.
				if (questionItems[position].value.equals("")) {
					((TextView) vi.findViewById(R.id.question)).setTextColor(Color.RED);
				}
				if (questionItems[position].value.startsWith("0-0-0")) {
					((TextView) vi.findViewById(R.id.textLbl)).setText("");
					((TextView) vi.findViewById(R.id.question)).setTextColor(Color.RED);
				}
				else {
					// Expects a value such as "1990-05-07 00:00:00". Calendar.MONTH is zero-based,
					// so May gives 4, which becomes dob_month "5" and the label "5/7/1990".
					SimpleDateFormat format = new SimpleDateFormat("yyyy-MM-dd HH:mm:ss");
					try {
						// On a parse failure nothing is written and the label is left as it was.
						Date date = format.parse(questionItems[position].value);
						Calendar cal = Calendar.getInstance();
						cal.setTime(date);
						int year = cal.get(Calendar.YEAR);
						int month = cal.get(Calendar.MONTH);
						int day = cal.get(Calendar.DAY_OF_MONTH);
						((SettingsActivity) activity).settingsData.put("dob_month", month+1+"");
						((SettingsActivity) activity).settingsData.put("dob_day", day+"");
						((SettingsActivity) activity).settingsData.put("dob_year", year+"");
						((TextView) vi.findViewById(R.id.textLbl)).setText((month+1) + "/" + day + "/" + year);
					}
					catch (Exception e) {}
				}
			}
			else if (questionItems[position].choice.equals("agefromto")) {
				((LinearLayout) vi.findViewById(R.id.interactionAgeLayout)).setVisibility(View.VISIBLE);
				// The value is stored as "min;max"; for example, "25;40" yields ages 25 and 40.
				String[] ages = {"18", "100"};
				try {
					ages = questionItems[position].value.split(";");
				}
				catch (Exception e) {
					ages[0] = "18";
					ages[1] = "100";
				}
				// Any other part count falls back to 18–100; for example, "30" splits into one
				// part.
				if (ages != null && ages.length != 2) {
					ages = new String[] {"18", "100"};
				}
				// A stored 0 means unset and is replaced by the default bound, so "0;0" shows 18
				// to 100.
				if (ages[0].equals("0")) ages[0] = "18";
				if (ages[1].equals("0")) ages[1] = "100";
				
				((TextView) vi.findViewById(R.id.interactionAge)).setText("From " + ages[0] + " To " + ages[1]);
				RangeSeekBar<Integer> seekBar = (RangeSeekBar<Integer>) vi.findViewById(R.id.interactionAgeRange);
				// Integer.parseInt throws on a non-numeric part, since only the count and "0" are
				// checked above.
				seekBar.setSelectedMinValue(Integer.parseInt(ages[0]));
				seekBar.setSelectedMaxValue(Integer.parseInt(ages[1]));
				// The anonymous listener needs a final reference to this row so it can update the
				// age label.
				final View rowView = vi;
				seekBar.setOnRangeSeekBarChangeListener(new RangeSeekBar.OnRangeSeekBarChangeListener<Integer>() {
		            @Override
		            public void onRangeSeekBarValuesChanged(RangeSeekBar<?> bar, Integer minValue, Integer maxValue) {
		            	((TextView) rowView.findViewById(R.id.interactionAge)).setText("From " + minValue + " To " + maxValue);
		            	((SettingsActivity) activity).settingsData.put("interaction_age_start", minValue+"");
		        		((SettingsActivity) activity).settingsData.put("interaction_age_end", maxValue+"");
		        		// Writes back in the same "min;max" form that the bind code above parses,
		        		// so a rebind restores the user's range.
		        		questionItems[position].value = minValue + ";" + maxValue;
		            }
				});
			}
			else if (questionItems[position].choice.equals("location")) {
				((LinearLayout) vi.findViewById(R.id.textLayout)).setVisibility(View.VISIBLE);
				if (questionItems[position].value.equals("")) {
					((TextView) vi.findViewById(R.id.question)).setTextColor(Color.RED);
				}
				((TextView) vi.findViewById(R.id.textLbl)).setText(questionItems[position].value);
				// location_reference is added only when the activity holds a non-empty reference;
				// otherwise settingsData keeps any earlier entry.
				if (((SettingsActivity) activity).locationReference.length() > 0) {
					((SettingsActivity) activity).settingsData.put("location_reference", ((SettingsActivity) activity).locationReference);
				}
			}
		}

        return vi;
	}
	
}
