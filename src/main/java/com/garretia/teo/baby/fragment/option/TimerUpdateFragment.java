/*
 * Shows a dialog for editing one stored timer record, loaded by id through the SQLite handler, and
 * hands the edited start, end and quantity to the target fragment on save. The start and end times
 * are held as working copies in fields. The date and time pickers replace them, and the plus and
 * minus buttons change the quantity, repeating while held. For timers measured in minutes, the
 * quantity is tied to the times: each plus or minus step also moves the end by one minute, and
 * saving recomputes the quantity from the gap between end and start. Save is refused while start
 * is after end.
 */
package com.garretia.teo.baby.fragment.option;

import android.app.DatePickerDialog;
import android.app.TimePickerDialog;
import android.content.Context;
import android.os.Bundle;
import android.os.Handler;
import android.support.v4.app.DialogFragment;
import android.support.v4.app.Fragment;
import android.support.v7.app.AppCompatActivity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.TimePicker;

import com.garretia.teo.baby.R;
import com.garretia.teo.baby.listener.OnFragmentInteractionListener;
import com.garretia.teo.baby.listener.OnTimerListFragmentInteractionListener;
import com.garretia.teo.baby.repository.TimerSQLiteHandler;
import com.garretia.teo.baby.repository.mapper.TimerMapper;
import com.garretia.teo.baby.repository.type.TimerType;
import com.garretia.teo.baby.repository.type.UnitType;
import com.garretia.teo.baby.utils.DateUtils;

import org.joda.time.DateTime;

public class TimerUpdateFragment extends DialogFragment {

	/**
	 * Key under which newInstance stores the timer id and onCreate reads it back.
	 */
	private static final String ARG_PARAM1 = "id";
	private Integer id;

	/**
	 * Set by a long press on plus or minus and cleared on touch up or cancel; quantityRunable
	 * keeps reposting itself only while one of these is true.
	 */
	private boolean autoIncrement;
	private boolean autoDecrement;

	private ImageView updateTimerType;
	private TextView milkQuantity;
	private TextView unitType;
	private TextView startDate;
	private TextView startTime;
	private TextView endDate;
	private TextView endTime;
	private ImageButton milkMinus;
	private ImageButton milkPlus;
	private ImageButton milkOk;
	private ImageButton cancel;
	/**
	 * Working copies of the timer's start and end; every edit assigns a new DateTime here, because
	 * Joda DateTime values are immutable.
	 */
	DateTime start = null;
	DateTime end = null;
	private TimerType timerType;
	private LinearLayout quantityLayout;
	private TimePickerDialog startTimePickerDialog;
	private DatePickerDialog startDatePickerDialog;
	private DatePickerDialog endDatePickerDialog;
	private TimePickerDialog endTimePickerDialog;
	private static final String DATE_FORMAT = "yyyy.MM.dd";
	private static final String DATE_DISPALY_FORMAT = "dd일";
	private static final String TIME_DISPALY_FORMAT = "a hh:mm";
	private OnFragmentInteractionListener mListener;
	private TimerSQLiteHandler sqLiteHandler;

	/**
	 * Edited quantity, seeded from the stored timer; for minute timers the save handler overwrites
	 * it with the minutes between start and end.
	 */
	private int quantity;
	private TimerListFragment listFragment;
	private TimerMapper timer;
	/**
	 * Milliseconds between repeated steps while plus or minus is held.
	 */
	private static final int AUTO_CLICK_DELAY = 100;
	/**
	 * Shared by both buttons to schedule quantityRunable.
	 */
	private Handler repeatUpdateHandler = new Handler();
	private Runnable quantityRunable = null;

	/**
	 * The target fragment is later cast to OnTimerListFragmentInteractionListener in the save
	 * handler, so it must implement that interface. A null timerId would throw when unboxed by
	 * putInt.
	 */
	public static TimerUpdateFragment newInstance(Integer timerId,
			TimerListFragment targetFragment) {
		TimerUpdateFragment fragment = new TimerUpdateFragment();
		Bundle args = new Bundle();
		args.putInt(ARG_PARAM1, timerId);
		fragment.setArguments(args);
		fragment.setTargetFragment(targetFragment, 1234);

		return fragment;
	}

	public TimerUpdateFragment() {
	}

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		// Fails fast if the host activity cannot show toasts, the same check onAttach makes with
		// its context.
		if (getActivity() instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) getActivity();
		} else {
			throw new RuntimeException(getActivity().toString()
					+ " must implement OnFragmentInteractionListener");
		}

		// Without arguments id stays null and is passed as is to findTimerOne.
		if (getArguments() != null) {
			id = getArguments().getInt(ARG_PARAM1);
		}
	}

	@Override
	public View onCreateView(LayoutInflater inflater, ViewGroup container,
			Bundle savedInstanceState) {

		sqLiteHandler = TimerSQLiteHandler
				.open(((AppCompatActivity) getActivity())
						.getApplicationContext());

		// The loaded timer supplies the type, icon, quantity, start and end shown below.
		timer = sqLiteHandler.findTimerOne(id);

		timerType = timer.getType();

		// No title bar; touching outside does not close the dialog, so only save or cancel dismiss
		// it.
		getDialog().requestWindowFeature(Window.FEATURE_NO_TITLE);
		getDialog().setCanceledOnTouchOutside(false);
		// Inflate the layout for this fragment
		View view = inflater.inflate(R.layout.fragment_timer_update, container,
				false);

		milkMinus = (ImageButton) view.findViewById(R.id.milkMinus);
		milkMinus.setImageResource(R.drawable.ic_substract);
		milkPlus = (ImageButton) view.findViewById(R.id.milkPlus);
		milkPlus.setImageResource(R.drawable.ic_add);
		milkOk = (ImageButton) view.findViewById(R.id.milkOk);
		milkOk.setImageResource(R.drawable.ic_save_40);

		cancel = (ImageButton) view.findViewById(R.id.cancel);
		cancel.setImageResource(R.drawable.ic_cancel_circle_40);

		updateTimerType = (ImageView) view.findViewById(R.id.updateTimerType);
		updateTimerType.setImageResource(timer.getType().getIcon());

		milkQuantity = (TextView) view.findViewById(R.id.milkQuantity);
		unitType = (TextView) view.findViewById(R.id.unitType);

		// Minute timers show the quantity as hour and minute text with no unit label; other types
		// show the plain number followed by the unit name.
		if (timerType.getUnitType() == UnitType.MIN) {
			milkQuantity.setText(DateUtils.toShortHourMin(timer.getQuantity(),
					true, getContext()));
			unitType.setText("");
		} else {
			milkQuantity.setText(String.valueOf(timer.getQuantity()));
			unitType.setText(getString(timerType.getUnitType().getNameId()));
		}
		quantityLayout = (LinearLayout) view.findViewById(R.id.quantityLayout);

		/**
		 * 시작 시간
		 */
		startDate = (TextView) view.findViewById(R.id.startDate);
		startTime = (TextView) view.findViewById(R.id.startTime);

		start = new DateTime(timer.getStartAt());

		// Subtracting zero minutes leaves start unchanged and only fills the start date and time
		// labels.
		this.minusStart(0);
		/** 시작 일자 선택 이벤트 */
		startDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// Joda months run 1 to 12 and the picker's run 0 to 11, so March (3) is passed as
				// 2.
				startDatePickerDialog = new DatePickerDialog(getActivity(),
						startDateSetListener, start.getYear(),
						start.getMonthOfYear() - 1, start.getDayOfMonth());
				startDatePickerDialog.show();
			}
		});
		/** 시작 시간 선택 이벤트 */
		startTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				// The picker opens in 12-hour mode, matching the "a hh:mm" display format.
				startTimePickerDialog = new TimePickerDialog(getActivity(),
						startTimeSetListener, start.getHourOfDay(),
						start.getMinuteOfHour(), false);

				startTimePickerDialog.show();
			}
		});

		/**
		 * 종료 시간
		 */
		endDate = (TextView) view.findViewById(R.id.endDate);
		endTime = (TextView) view.findViewById(R.id.endTime);

		end = new DateTime(timer.getEndAt());

		// As with start, this only renders the end labels.
		this.minusEnd(0);
		/** 종료 일자 선택 이벤트 */
		endDate.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endDatePickerDialog = new DatePickerDialog(getActivity(),
						endDateSetListener, end.getYear(),
						end.getMonthOfYear() - 1, end.getDayOfMonth());

				endDatePickerDialog.show();
			}
		});
		/** 종료 시간 선택 이벤트 */
		endTime.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				endTimePickerDialog = new TimePickerDialog(getActivity(),
						endTimeSetListener, end.getHourOfDay(),
						end.getMinuteOfHour(), false);

				endTimePickerDialog.show();
			}
		});

		quantity = timer.getQuantity();
		milkPlus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickPlus();
			}
		});

		// While a flag is set, applies one step and reposts itself after AUTO_CLICK_DELAY; once
		// touch up clears the flag, the next run does nothing and the loop ends. If both flags are
		// set, increment wins.
		quantityRunable = new Runnable() {
			@Override
			public void run() {
				if (autoIncrement) {
					clickPlus();
					repeatUpdateHandler.postDelayed(this, AUTO_CLICK_DELAY);
				} else if (autoDecrement) {
					clickMinus();
					repeatUpdateHandler.postDelayed(this, AUTO_CLICK_DELAY);
				}
			}
		};

		milkPlus.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				// Applies one step at once, then schedules the first repeat.
				autoIncrement = true;
				clickPlus();
				repeatUpdateHandler.postDelayed(quantityRunable,
						AUTO_CLICK_DELAY);
				return false;
			}
		});
		milkPlus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				// Stops the repeat loop when the finger lifts or the gesture is cancelled;
				// returning false leaves the event to the button's click and long-click handling.
				if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent
						.getAction() == MotionEvent.ACTION_CANCEL)
						&& autoIncrement) {
					autoIncrement = false;
				}
				return false;
			}
		});

		milkMinus.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				clickMinus();
			}
		});
		milkMinus.setOnLongClickListener(new View.OnLongClickListener() {
			@Override
			public boolean onLongClick(View view) {
				autoDecrement = true;
				clickMinus();
				repeatUpdateHandler.postDelayed(quantityRunable,
						AUTO_CLICK_DELAY);
				return false;
			}
		});
		milkMinus.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View view, MotionEvent motionEvent) {
				if ((motionEvent.getAction() == MotionEvent.ACTION_UP || motionEvent
						.getAction() == MotionEvent.ACTION_CANCEL)
						&& autoDecrement) {
					autoDecrement = false;
				}
				return false;
			}
		});

		milkOk.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {

				// Equal start and end pass this check; only a start later than the end keeps the
				// dialog open with a message.
				if (start.isAfter(end)) {
					mListener.onToastInteraction(getActivity().getString(
							R.string.timer_add_timer_time_msg));

					return;
				}

				Fragment targetFragment = getTargetFragment();
				if (targetFragment != null) {
					// The quantity becomes whole minutes, with seconds truncated: 10:00 to 11:30
					// is 5,400,000 ms, giving 90.
					if (timerType.getUnitType() == UnitType.MIN) {

						long diffMillis = end.getMillis() - start.getMillis();
						quantity = new Integer("" + (diffMillis / (1000 * 60)));

					}
					OnTimerListFragmentInteractionListener listener = (OnTimerListFragmentInteractionListener) targetFragment;
					// The update is sent first, then the toast, then the list refresh.
					listener.onUpdateTimer(timer.getId(), start, end, quantity);

					// mListener is null after onDetach.
					if (mListener != null) {
						mListener.onToastInteraction(getContext().getString(
								R.string.timer_update_msg));
					}

					listener.onRefeshData();

				}
				// Also runs when there is no target fragment, in which case nothing is saved.
				dismiss();
			}
		});

		cancel.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View view) {
				dismiss();
			}
		});

		return view;
	}

	@Override
	public void onAttach(Context context) {
		super.onAttach(context);
		// Sets the toast listener that onDetach clears, which is why the save handler checks it
		// for null.
		if (context instanceof OnFragmentInteractionListener) {
			mListener = (OnFragmentInteractionListener) context;
		} else {
			throw new RuntimeException(context.toString()
					+ " must implement OnFragmentInteractionListener");
		}
	}

	@Override
	public void onDetach() {
		super.onDetach();
		mListener = null;
	}

	/**
	 * 시작 시간 설정
	 *
	 * @param minutes
	 */
	private void minusStart(int minutes) {
		// Moves start back by the given minutes and re-renders both start labels; zero only
		// re-renders.
		start = start.minusMinutes(minutes);

		startDate.setText(DateUtils.format(start.toDate(), DATE_DISPALY_FORMAT));
		startTime.setText(DateUtils.format(start.toDate(), TIME_DISPALY_FORMAT));
	}

	private void plusStart(int minutes) {
		start = start.plusMinutes(minutes);

		startDate.setText(DateUtils.format(start.toDate(), DATE_DISPALY_FORMAT));
		startTime.setText(DateUtils.format(start.toDate(), TIME_DISPALY_FORMAT));
	}

	private void setEndForMinusStart(int minutes) {

		// End is placed relative to start, not to the old end: with start 09:00 and minutes 30,
		// end becomes 09:30.
		end = start.plusMinutes(minutes);

		endDate.setText(DateUtils.format(end.toDate(), DATE_DISPALY_FORMAT));
		endTime.setText(DateUtils.format(end.toDate(), TIME_DISPALY_FORMAT));

	}

	/**
	 * 종료 시간 설정
	 * 
	 * @param minutes
	 */
	private void minusEnd(int minutes) {
		end = end.minusMinutes(minutes);

		endDate.setText(DateUtils.format(end.toDate(), DATE_DISPALY_FORMAT));
		endTime.setText(DateUtils.format(end.toDate(), TIME_DISPALY_FORMAT));
	}

	private void plusEnd(int minutes) {
		end = end.plusMinutes(minutes);

		endDate.setText(DateUtils.format(end.toDate(), DATE_DISPALY_FORMAT));
		endTime.setText(DateUtils.format(end.toDate(), TIME_DISPALY_FORMAT));
	}

	/**
	 * For minute timers each step also extends end by one minute, so the gap between start and end
	 * keeps pace with the displayed quantity. There is no upper limit.
	 */
	private void clickPlus() {
		quantity++;
		if (timerType.getUnitType() == UnitType.MIN) {
			milkQuantity.setText(DateUtils.toShortHourMin(quantity, true,
					getContext()));
			unitType.setText("");
			plusEnd(1);
		} else {
			milkQuantity.setText(String.valueOf(quantity));
		}
	}

	private void clickMinus() {
		// The quantity never drops below 1: 2 becomes 1, and a further press does nothing. A
		// quantity already at or below 1 is never decreased.
		if ((quantity - 1) <= 0) {
			return;
		}
		quantity--;

		if (timerType.getUnitType() == UnitType.MIN) {
			milkQuantity.setText(DateUtils.toShortHourMin(quantity, true,
					getContext()));
			unitType.setText("");
			minusEnd(1);
		} else {
			milkQuantity.setText(String.valueOf(quantity));
		}
	}

	private DatePickerDialog.OnDateSetListener startDateSetListener = new DatePickerDialog.OnDateSetListener() {
		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {
			// The picker's month is zero-based, so 1 is added. The time of day is kept.
			DateTime dt = start.withDate(year, month + 1, dayOfMonth);

			// Only the date changes; the time of day of start is kept.
			setStart(dt);
			// Once times are edited by hand, minute timers hide the quantity row, since saving
			// derives the quantity from the times.
			disableQuantity();
			startDatePickerDialog.dismiss();
		}
	};

	private TimePickerDialog.OnTimeSetListener startTimeSetListener = new TimePickerDialog.OnTimeSetListener() {
		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Rewinds to midnight of the same day, then adds the picked time; seconds and
			// milliseconds are kept. From 14:25, picking 09:05 goes to 00:25, then 00:00, then
			// 09:05.
			start = start.minusHours(start.getHourOfDay());
			start = start.minusMinutes(start.getMinuteOfHour());

			start = start.plusHours(hourOfDay);
			start = start.plusMinutes(minute);

			// Passes the field to itself, so this only refreshes the start labels.
			setStart(start);
			disableQuantity();
			startTimePickerDialog.dismiss();
		}
	};

	/**
	 * Replaces start and re-renders its date and time labels.
	 */
	private void setStart(DateTime start) {
		this.start = start;

		startDate.setText(DateUtils.format(this.start.toDate(),
				DATE_DISPALY_FORMAT));
		startTime.setText(DateUtils.format(this.start.toDate(),
				TIME_DISPALY_FORMAT));

	}

	private DatePickerDialog.OnDateSetListener endDateSetListener = new DatePickerDialog.OnDateSetListener() {

		@Override
		public void onDateSet(DatePicker view, int year, int month,
				int dayOfMonth) {

			// Same zero-based month conversion as for start; the end's time of day is kept.
			DateTime dt = end.withDate(year, month + 1, dayOfMonth);

			setEnd(dt);
			disableQuantity();
			endDatePickerDialog.dismiss();

		}
	};

	private TimePickerDialog.OnTimeSetListener endTimeSetListener = new TimePickerDialog.OnTimeSetListener() {

		@Override
		public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
			// Same rewind-to-midnight-then-add steps as the start time listener.
			end = end.minusHours(end.getHourOfDay());
			end = end.minusMinutes(end.getMinuteOfHour());

			end = end.plusHours(hourOfDay);
			end = end.plusMinutes(minute);

			setEnd(end);
			disableQuantity();
			endTimePickerDialog.dismiss();
		}
	};

	/**
	 * Replaces end and re-renders its date and time labels.
	 */
	private void setEnd(DateTime end) {
		this.end = end;
		endDate.setText(DateUtils.format(this.end.toDate(), DATE_DISPALY_FORMAT));
		endTime.setText(DateUtils.format(this.end.toDate(), TIME_DISPALY_FORMAT));
	}

	/**
	 * 타이머 타입이 Min 인경우 수량 라인 표출 안함
	 */
	private void disableQuantity() {
		// Other unit types keep the row visible, and nothing in this dialog shows it again once
		// hidden.
		if (timerType.getUnitType() == UnitType.MIN) {
			quantityLayout.setVisibility(View.GONE);
		}
	}
}
