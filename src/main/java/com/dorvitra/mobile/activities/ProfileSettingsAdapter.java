/*
 * Builds one settings row per QuestionItem, showing either a yes/no radio group or a spinner
 * depending on the item's choice type. Every user change is written straight into the hosting
 * SettingsActivity's settingsData map under the item's field name. Yes/no answers store "1" or
 * "0", except for two fields whose meaning is inverted, and spinner picks store the value paired
 * with the chosen label. The listeners are attached first, and then the row's initial state is
 * applied from the item's value.
 */
package com.dorvitra.mobile.activities;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.BaseAdapter;
import android.widget.RadioButton;
import android.widget.RadioGroup;
import android.widget.Spinner;
import android.widget.TextView;

import com.dorvitra.mobile.R;
import com.dorvitra.mobile.siteObjects.QuestionItem;

import java.util.Arrays;
import java.util.List;

public class ProfileSettingsAdapter extends BaseAdapter{
	/**
	 * Labels and values are parallel arrays matched by index: "Everyone" stores "2", "Friends"
	 * "1", "Family" "3" and "Nobody" "0".
	 */
	String[] choices = {"Everyone", "Friends", "Family", "Nobody"};
	String[] choiceValues = {"2", "1", "3", "0"};
	/**
	 * Simple labels map by index to "0", "1" and "2".
	 */
	String[] simpleChoices = {"Anyone", "Members", "Friends"};
	String[] simpleChoiceValues = {"0", "1", "2"};
	private Activity activity;
	private QuestionItem[] questionItems;
	private LayoutInflater inflater=null;
	public ImageLoader imageLoader; 

	public ProfileSettingsAdapter(Activity a, QuestionItem[] list) {
		activity = a;
		questionItems = list;
		inflater = (LayoutInflater)activity.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		imageLoader=new ImageLoader(activity.getApplicationContext());
	}

	public void refill(QuestionItem[] list){

		questionItems = list;

		notifyDataSetChanged();
	}

	public int getCount() {
		if(questionItems == null){return 0;}
		return questionItems.length;
	}

	public Object getItem(int position) {
		return position;
	}

	public long getItemId(int position) {
		return position;
	}

	public View getView(final int position, View convertView, ViewGroup parent) 
	{
		View vi=convertView;
		if(convertView==null)
			vi = inflater.inflate(R.layout.profile_settings_item, null);


		RadioGroup yesNoOption = (RadioGroup)vi.findViewById(R.id.yesno);
		// Set before the group is checked below, so radioGroup.check can fire this listener and
		// write the displayed answer back into settingsData.
		yesNoOption.setOnCheckedChangeListener(new RadioGroup.OnCheckedChangeListener() {        
			@Override
			public void onCheckedChanged(RadioGroup group, int checkedId) {
				// "stealth" and "friend_alerts_off" are stored inverted
				if(((RadioButton)group.findViewById(R.id.yes)).isChecked()){
					//Yes
					if(questionItems[position].field.equals("stealth") || questionItems[position].field.equals("friend_alerts_off")){
						((SettingsActivity)activity).settingsData.put("" + questionItems[position].field, "0");
					}
					else{
						((SettingsActivity)activity).settingsData.put("" + questionItems[position].field, "1");
					}
				}
				else{
					//No
					if(questionItems[position].field.equals("stealth") || questionItems[position].field.equals("friend_alerts_off")){
						((SettingsActivity)activity).settingsData.put("" + questionItems[position].field, "1");
					}
					else{
						((SettingsActivity)activity).settingsData.put("" + questionItems[position].field, "0");
					}
				}
			}
		});

		Spinner multipleChoices = (Spinner) vi.findViewById(R.id.choice);
		multipleChoices.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parentView,
					View selectedItemView, int otherPosition, long id) {

				// otherPosition indexes whichever value array matches the list the spinner was
				// filled with; e.g. picking "Family" in a multiple question stores "3".
				if(questionItems[position].choice.equals("simple")){
					((SettingsActivity)activity).settingsData.put("" + questionItems[position].field, simpleChoiceValues[otherPosition]);
				}
				else{
					((SettingsActivity)activity).settingsData.put("" + questionItems[position].field, choiceValues[otherPosition]);
				}
			}

			@Override
			public void onNothingSelected(AdapterView<?> parentView) {

			}
		});
		
		TextView questionText = (TextView)vi.findViewById(R.id.question);
		questionText.setText(questionItems[position].question);

		// choice must be non-null; a value other than yesno, simple or multiple leaves both
		// controls with whatever visibility the view already had.
		if(questionItems[position].choice.equals("yesno")){
			RadioGroup radioGroup = (RadioGroup) vi.findViewById(R.id.yesno);
			radioGroup.setVisibility(View.VISIBLE);
			multipleChoices.setVisibility(View.GONE);

			// value must be non-null here, unlike in the spinner branches. E.g. the field
			// "stealth" with value "1" checks No, while any other field with "1" checks Yes.
			if(questionItems[position].value.equals("1")){
				if(questionItems[position].field.equals("stealth") || questionItems[position].field.equals("friend_alerts_off")){
					radioGroup.check(R.id.no);
				}
				else{
					radioGroup.check(R.id.yes);
				}
			}
			else{	
				if(questionItems[position].field.equals("stealth") || questionItems[position].field.equals("friend_alerts_off")){
					radioGroup.check(R.id.yes);
				}
				else{
					radioGroup.check(R.id.no);
				}
			}
		}

		else if(questionItems[position].choice.equals("simple")){
			List<String> strDays = Arrays.asList(simpleChoices);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, strDays);
			// The adapter is rebuilt on every bind, since a recycled row may have held the other
			// option list.
			adapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			multipleChoices.setAdapter(adapter);
			RadioGroup radioGroup = (RadioGroup) vi.findViewById(R.id.yesno);
			radioGroup.setVisibility(View.GONE);
			multipleChoices = (Spinner) vi.findViewById(R.id.choice);
			multipleChoices.setVisibility(View.VISIBLE);
			
			// Selects the label whose paired value equals the stored value; with no match or a
			// null value, the spinner stays on the first entry of the new adapter.
			for(int i = 0; i < simpleChoices.length; i++){
				if(questionItems[position].value != null && questionItems[position].value.equals(simpleChoiceValues[i])){
					multipleChoices.setSelection(i);
					break;
				}
			}
		}
		
		else if(questionItems[position].choice.equals("multiple")){
			List<String> strDays = Arrays.asList(choices);
			ArrayAdapter<String> adapter = new ArrayAdapter<String>(activity,
					android.R.layout.simple_spinner_item, strDays);
			adapter
			.setDropDownViewResource(android.R.layout.simple_spinner_dropdown_item);
			multipleChoices.setAdapter(adapter);
			RadioGroup radioGroup = (RadioGroup) vi.findViewById(R.id.yesno);
			radioGroup.setVisibility(View.GONE);
			
			multipleChoices = (Spinner) vi.findViewById(R.id.choice);
			multipleChoices.setVisibility(View.VISIBLE);
			
			// Same lookup against choiceValues; e.g. a stored "3" selects "Family" at index 2.
			for(int i = 0; i < choices.length; i++){
				if(questionItems[position].value != null && questionItems[position].value.equals(choiceValues[i])){
					multipleChoices.setSelection(i);
					break;
				}
			}
		}

		return vi;
	}
}
