/*
 * Shows and edits one thermostat's weekly heating program, one day at a time, as a 48-slot bar
 * chart of half-hour temperatures. A day spinner added to the toolbar triggers loading through
 * ProgramPresenter. Tapping a bar stores the tapped range and opens an edit dialog, and the
 * toolbar menu opens an apply-to-days dialog. The presenter's results come back through the
 * ProgramView methods, which redraw the bars, close the loading or uploading dialog and show a
 * snackbar. currentDay is shared state: the spinner sets it and every save uses it.
 */
package com.velnorio.cloudwarm.activity;

import android.app.DialogFragment;
import android.content.Intent;
import android.os.Bundle;
import android.support.design.widget.Snackbar;
import android.support.v4.content.ContextCompat;
import android.support.v7.widget.Toolbar;
import android.util.DisplayMetrics;
import android.util.Log;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.HorizontalScrollView;
import android.widget.Spinner;

import com.velnorio.cloudwarm.R;
import com.velnorio.cloudwarm.fragment.ApplyProgramFragment;
import com.velnorio.cloudwarm.fragment.EditProgramFragment;
import com.velnorio.cloudwarm.presenter.ProgramPresenter;
import com.velnorio.cloudwarm.view.ProgramView;
import com.velnorio.cloudwarm.widget.BarView48;
import com.velnorio.cloudwarm.widget.LoadingDialog;
import com.velnorio.errors.ErrorMessages;
import com.velnorio.model.Gateway;
import com.velnorio.model.Thermostat;

import java.util.ArrayList;
import java.util.Calendar;

public class ThermostatProgramActivity extends MyNavigationActivity implements ProgramView {
	private int gatewayPosition;
	private int thermostatPosition;
	private Gateway gateway;
	private Thermostat thermostat;

	/**
	 * Day index from 0 to 6 with Sunday at 0, matching the order of the spinner entries.
	 */
	private int currentDay = 0;
	private int currentHour = 0;
	private int currentMinute = 0;

	private HorizontalScrollView scrollView;
	private BarView48 barView;

	/**
	 * Holds {start, end, temperature} of the last tapped bar; getSelectedRange returns it later.
	 */
	private float selectedRange[];

	private LoadingDialog loadingDialog, uploadingDialog;
	
	private Spinner daySpinner;
	
	private ProgramPresenter programPresenter;
	
	private void initViews() {
		scrollView = (HorizontalScrollView) findViewById(R.id.hsvProgram);
		barView = (BarView48) findViewById(R.id.bvProgram);
		
		loadingDialog = new LoadingDialog(this);
		loadingDialog.setMessage(getString(R.string.public_loading));
		uploadingDialog = new LoadingDialog(this);
		uploadingDialog.setMessage(getString(R.string.public_uploading));
	}
	
	private void setBarClickListener() {
		barView.setOnBarClickListener(new BarView48.OnBarClickListener() {
			@Override
			public void onBarClick(float minTime,float maxTime, float temperature) {
				selectedRange = new float[] {minTime, maxTime, temperature };
				DialogFragment editProgramFragment = new EditProgramFragment();
				editProgramFragment.show(getFragmentManager(), "editProgramDialog");
			}
		});
	}
	
	private void initCurrentTime() {
		Calendar calendar = Calendar.getInstance();
		// DAY_OF_WEEK runs from 1 for Sunday to 7 for Saturday, so subtracting 1 gives the spinner
		// index; Wednesday, 4, becomes 3.
		currentDay = Integer.parseInt(String.valueOf(calendar.get(Calendar.DAY_OF_WEEK)))-1;
		currentHour = calendar.get(Calendar.HOUR_OF_DAY);
		currentMinute = calendar.get(Calendar.MINUTE);
	}
	
	@Override
	public void saveProgram(int startSlot,int endSlot,int temperature,int digit) {
		Log.d("setProgram","start:"+startSlot+"end:"+endSlot+"temp:"+temperature+"."+digit);
		// Packs the value into program units of 0.2 degrees above 5 degrees. The tenths digit is
		// halved, which drops odd digits to the even tenth below, and each whole degree is worth
		// five units. For example, 20.4 gives digit 2 and (20 - 5) * 5 + 2 = 77.
		digit/=2;
		temperature=(temperature-5)*5+digit;
		uploadingDialog.show();
		// Always saves against the day currently shown in the spinner.
		programPresenter.saveProgram(startSlot,endSlot,temperature,currentDay);
	}

	@Override
	public void onLoadProgramFailed(int errorCode, boolean direct) {
		try {
			loadingDialog.dismiss();
		} catch (Exception e) {
		}
		Snackbar.make(contentContainer, ErrorMessages.getErrorMessage(this, errorCode, direct), Snackbar.LENGTH_SHORT).show();
	}
	
	@Override
	public float[] getSelectedRange() {
		return selectedRange;
	}

	@Override
	public void onProgramDaysSaved() {
		// Any exception from dismiss is ignored, so the snackbar is still shown.
		try {
			uploadingDialog.dismiss();
		} catch (Exception e) {
		}
		Snackbar.make(contentContainer, getString(R.string.program_apply_successfully), Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void onProgramSaved(int day) {
		// 更新BarView48
		for (int slot = 0; slot < thermostat.getProgram(day).length; slot++) {
			// Decodes each slot as the reverse of saveProgram. 77 becomes 77 / 5 + 5 = 20 and 77 %
			// 5 * 2 = 4, and "20.4" is parsed to 20.4. Slot n is drawn at hour n / 2, so 48 slots
			// cover the day in half hours.
			barView.setTempleture(slot / (float) 2, slot / (float) 2, Float.parseFloat(thermostat.getProgram(day)[slot]/5+5+"."+thermostat.getProgram(day)[slot]%5*2));
		}
		try {
			uploadingDialog.dismiss();
		} catch (Exception e) {
		}
	}

	@Override
	public void onProgramLoaded(int day) {
		// 更新BarView48
		for (int slot = 0; slot < thermostat.getProgram(day).length; slot++) {
			barView.setTempleture(slot / (float) 2, slot / (float) 2, Float.parseFloat((thermostat.getProgram(day)[slot]/5+5+"."+thermostat.getProgram(day)[slot]%5*2)));
		}

		// The current half-hour slot is the hour times 2, plus 1 from minute 30 on; at 14:45 that
		// is slot 29, drawn at 14.5. A minute of exactly 30 starts the second half.
		// This slot is marked whichever day is shown.
		barView.setBarColor((currentHour * 2 + (currentMinute >= 30 ? 1 : 0))
				/ (float) 2, ContextCompat.getColor(this, R.color.cloudwarm_orange));
		barView.setBarTextHidden((currentHour * 2 + (currentMinute >= 30 ? 1 : 0)) / (float) 2, false);
		barView.setBarTextColor(ContextCompat.getColor(this, R.color.cloudwarm_orange));

		DisplayMetrics dm = new DisplayMetrics();
		getWindowManager().getDefaultDisplay().getMetrics(dm);
		int screenWidth = dm.widthPixels;
		int barWidth = barView.getWidth();

		// Scrolls so that the current slot sits at the centre of the screen. With a bar width of
		// 4800, slot 29 and a screen 1080 wide, the target is 29 / 48 * 4800 - 540 = 2360. A zero
		// or negative target, early in the day, leaves the scroll position unchanged.
		int targetX = (int) ((currentHour * 2 + (currentMinute >= 30 ? 1 : 0))
				/ (float) 48 * barWidth) - screenWidth / 2;
		if (targetX > 0) {
			scrollView.scrollTo(targetX, 0);
		}
		try {
			loadingDialog.dismiss();
		} catch (Exception e) {
		}
	}
	
	@Override
	public void onSaveProgramDaysFailed(int errorCode, boolean direct) {
		try {
			uploadingDialog.dismiss();
		} catch (Exception e) {
		}
		Snackbar.make(contentContainer, getString(R.string.program_failed_to_apply), Snackbar.LENGTH_SHORT).show();
	}

	@Override
	public void onSaveProgramFailed(int errorCode, boolean direct) {
		try {
			uploadingDialog.dismiss();
		} catch (Exception e) {
		}
		Snackbar.make(contentContainer, ErrorMessages.getErrorMessage(this, errorCode, direct), Snackbar.LENGTH_SHORT).show();
	}

	@Override
	protected void onCreate(Bundle savedState) {
		super.onCreate(savedState);
		Intent intent = getIntent();
		gatewayPosition = intent.getIntExtra("gatewayPosition", 0);
		thermostatPosition = intent.getIntExtra("thermostatPosition", 0);
		gateway = application.getUser().getGateway(gatewayPosition);
		thermostat = application.getUser().getGateway(gatewayPosition).getThermostat(thermostatPosition);
		
		programPresenter = new ProgramPresenter(this, gateway, thermostat);
		initViews();
		setBarClickListener();
		initCurrentTime();
		// Relies on initToolbar having already created daySpinner; it is the spinner's selection
		// listener that loads a day's program.
		daySpinner.setSelection(currentDay,true);
		
		toolbar.setTitle(application.getUser().getGateway(gatewayPosition).getName());
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		getMenuInflater().inflate(R.menu.menu_program, menu);
		return true;
	}

	@Override
	protected int getContentLayoutId() {
		return R.layout.activity_thermostat_program;
	}

	@Override
	protected void initToolbar() {
		super.initToolbar();
		
		toolbar.setOnMenuItemClickListener(new Toolbar.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				DialogFragment applyProgramFragment =new ApplyProgramFragment();
				applyProgramFragment.show(getFragmentManager(),"applyProgramDialog");
				// Returning false leaves the click unconsumed; any menu item opens the apply
				// dialog, because the item is never checked.
				return false;
			}
		});
		
        ArrayList<String> days=new ArrayList<>();
        days.add(getResources().getString(R.string.public_sunday));
        days.add(getResources().getString(R.string.public_monday));
        days.add(getResources().getString(R.string.public_tuesday));
        days.add(getResources().getString(R.string.public_wednesday));
        days.add(getResources().getString(R.string.public_thursday));
        days.add(getResources().getString(R.string.public_friday));
        days.add(getResources().getString(R.string.public_saturday));

        ArrayAdapter<String> dayAdapter = new ArrayAdapter<String>(this,R.layout.spinner_cloudwarm, days);
        daySpinner = new Spinner(getSupportActionBar().getThemedContext());
        daySpinner.setAdapter(dayAdapter);
        // Index 0 puts the spinner before the toolbar's other children.
        toolbar.addView(daySpinner, 0);

        daySpinner.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {
            @Override
            public void onItemSelected(AdapterView<?> parent, View view, int position, long id) {

                // currentDay is updated before loading, so later edits and applies target the day
                // the user chose.
                currentDay = position;
                loadingDialog.show();
                programPresenter.loadProgram(currentDay);
            }

			@Override
			public void onNothingSelected(AdapterView<?> parent) {

			}
        });
	}
	
	@Override
	public void applyProgram(boolean days[]) {

		uploadingDialog.show();
		
		// Sends the shown day together with one checked flag per day; the uploading dialog stays
		// up until a result callback dismisses it.
		programPresenter.saveProgramDays(currentDay, days);
	}

}
