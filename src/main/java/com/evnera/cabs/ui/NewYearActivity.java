/*
 * Hosts a two-step promotion page: an apply form added on first creation, and a station list
 * pushed on top of it with a back-stack entry when the form asks for a station picker. The
 * activity is the callback target for both fragments, handing them the promotion id or order id
 * read from the launching intent and routing a picked station back to the form after popping the
 * list. It reloads the form when event-bus messages tagged for joining or paying arrive, and it
 * observes the account manager so that a logout pops the list or resets the form. The bus and
 * observer registrations made in onCreate are removed in onDestroy.
 */
package com.evnera.cabs.ui;

import android.app.FragmentManager;
import android.app.FragmentTransaction;
import android.content.Intent;
import android.os.Bundle;

import com.evnera.cabs.R;
import com.evnera.cabs.SystemRuntime;
import com.evnera.cabs.ui.fragment.ApplyNewYearFragment;
import com.evnera.cabs.ui.fragment.NewYearStationFragment;

import java.util.Observable;
import java.util.Observer;

import org.simple.eventbus.EventBus;
import org.simple.eventbus.Subscriber;
import org.simple.eventbus.ThreadMode;

public class NewYearActivity extends BaseActivity implements
		ApplyNewYearFragment.ApplyNewYearCallback, NewYearStationFragment.StationCallback, Observer {

	ApplyNewYearFragment applyFragment;
	NewYearStationFragment stationFragment;

	private String hpid;
	private String hporderId;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Extras are read before super.onCreate. Fragments restored during super.onCreate call
		// back from onAttach, and hpid and hporderId must already be set when they do.
		loadIntentExtras();
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_new_year);

		// After recreation the framework restores the form itself, so applyFragment stays null
		// here and is filled later by the tag lookup in onApplyDataRequested.
		if (savedInstanceState == null) {
			applyFragment = new ApplyNewYearFragment();

			FragmentTransaction transaction = getFragmentManager()
					.beginTransaction();
			// The simple class name is used as the tag, and both findFragmentByTag lookups below
			// depend on it.
			transaction.add(R.id.layout_id, applyFragment, ApplyNewYearFragment.class.getSimpleName());
			transaction.commitAllowingStateLoss();
		}

		EventBus.getDefault().register(this);

		SystemRuntime.getInstance.getAccountManager().addObserver(this);
	}

	private void loadIntentExtras() {
		Intent intent = getIntent();
		hpid = intent.getStringExtra("hpid");
		hporderId = intent.getStringExtra("hporderid");
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		EventBus.getDefault().unregister(this);

		SystemRuntime.getInstance.getAccountManager().deleteObserver(this);
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "join_newyear_success")
	public void joinedNewYear(String promotionId) {
		// Both handlers ignore the posted id and reload with the hpid from the intent.
		applyFragment.loadPromotion(hpid);
	}

	@Subscriber(mode = ThreadMode.MAIN, tag = "newyear_pay_rent")
	public void payNewYear(String promotionId) {
		applyFragment.loadPromotion(hpid);
	}

	@Override
	public void onStationPickerRequested() {
        // The same instance is kept and re-added on later requests.
        if (stationFragment == null) {
            stationFragment = new NewYearStationFragment();
        }

        FragmentTransaction transaction = getFragmentManager().beginTransaction();
        transaction.add(R.id.layout_id, stationFragment, NewYearStationFragment.class.getSimpleName());
        // The form is hidden rather than removed so its views and state survive. Popping this
        // back-stack entry undoes both the add and the hide.
        transaction.hide(applyFragment);
        transaction.addToBackStack(NewYearStationFragment.class.getSimpleName());
        transaction.commitAllowingStateLoss();
	}

	@Override
	public void onApplyDataRequested() {
		if (applyFragment == null) {
			applyFragment = (ApplyNewYearFragment) getFragmentManager().findFragmentByTag(ApplyNewYearFragment.class.getSimpleName());
		}
		// A non-blank order id takes precedence. An extra of only spaces trims to length 0, so the
		// promotion is loaded instead.
		if (hporderId == null || hporderId.trim().length() == 0) {
			applyFragment.loadPromotion(hpid);
		} else {
			applyFragment.loadHporder(hporderId);
		}
	}

	@Override
	public void onStationsRequested() {
		if (stationFragment == null) {
			stationFragment = (NewYearStationFragment) getFragmentManager().findFragmentByTag(NewYearStationFragment.class.getSimpleName());
		}
		// This runs from the station fragment's onAttach, after onStationPickerRequested has
		// already set the field on a fresh start.
		stationFragment.fetchStations(hpid);
	}

	@Override
	public void onBackRequested() {
        FragmentManager fm = getFragmentManager();
        // With an empty stack this does nothing; unlike onBackPressed, it never finishes the
        // activity.
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }
	}

	@Override
	public void onStationSelected(StationInfo station) {
        FragmentManager fm = getFragmentManager();
        if (fm.getBackStackEntryCount() > 0) {
            fm.popBackStack();
        }

		// The pop is queued, but the form's views are updated directly here, before it is shown
		// again.
		applyFragment.showStation(station);
	}

	@Override
	public void onBackPressed() {
		// While the station list is open, back closes the list instead of leaving the page.
		if (getFragmentManager().getBackStackEntryCount() > 0) {
			getFragmentManager().popBackStack();
		} else {
			super.onBackPressed();
		}
	}

	@Override
	public void update(Observable observable, Object data) {
		// Reset the page when the user has logged out.
		if (SystemRuntime.getInstance.getAccountManager().getUser() == null) {
			// If the list is open, the list is only popped and the form is not reset.
			if (getFragmentManager().getBackStackEntryCount() > 0) {
				getFragmentManager().popBackStack();
			} else {
				// The field can still be null after recreation if no tag lookup has happened yet.
				if (applyFragment != null) {
					applyFragment.reset();
				}
			}
		}
	}

	// 活动站点信息
	public static class StationInfo {
		public String stationId;
		public String name;
		public double longitude;
		public double latitude;
		/**
		 * The three counts come from the station query, and leftCars is the value both pages show
		 * as the remaining number.
		 */
		public int totalCars;
		public int rentedCars;
		public int leftCars;
	}

}
