// Stand-in for bigkoo pickerview's options picker: up to three linked wheels (e.g. province, city, district).
package com.bigkoo.pickerview;

import android.content.Context;
import android.view.View;
import android.widget.NumberPicker;

import java.util.ArrayList;
import java.util.List;

/**
 * The wheels are Android NumberPickers rather than the library's own wheel view, so they look and
 * scroll like the platform picker, not the library's.
 */
public class OptionsPickerView<T> extends BasePickerView {
    private final NumberPicker[] wheel = new NumberPicker[3];
    private ArrayList<T> options1;
    private ArrayList<ArrayList<T>> options2;
    private ArrayList<ArrayList<ArrayList<T>>> options3;
    private OnOptionsSelectListener listener;

    public OptionsPickerView(Context context) {
        super(context);
        for (int i = 0; i < 3; i++) {
            wheel[i] = addWheel();
            wheel[i].setVisibility(View.GONE);
        }
        NumberPicker.OnValueChangeListener relink = new NumberPicker.OnValueChangeListener() {
            @Override
            public void onValueChange(NumberPicker picker, int oldVal, int newVal) {
                if (picker == wheel[0]) fill(wheel[1], at(options2, wheel[0].getValue()));
                fill(wheel[2], at(at(options3, wheel[0].getValue()), wheel[1].getValue()));
            }
        };
        wheel[0].setOnValueChangedListener(relink);
        wheel[1].setOnValueChangedListener(relink);
    }

    /** Sets the choices: level two and three are lists per choice of the level above (either may be null). */
    public void setPicker(ArrayList<T> options1, ArrayList<ArrayList<T>> options2,
                          ArrayList<ArrayList<ArrayList<T>>> options3) {
        this.options1 = options1;
        this.options2 = options2;
        this.options3 = options3;
        fill(wheel[0], options1);
        fill(wheel[1], at(options2, 0));
        fill(wheel[2], at(at(options3, 0), 0));
    }

    /** Sets the listener told the chosen indexes on confirm. */
    public void a(OnOptionsSelectListener listener) {
        this.listener = listener;
    }

    @Override
    void confirmed() {
        if (listener != null && options1 != null && !options1.isEmpty()) {
            listener.onOptionsSelect(wheel[0].getValue(), wheel[1].getValue(), wheel[2].getValue());
        }
    }

    private static <E> E at(List<E> list, int index) {
        return list == null || index >= list.size() ? null : list.get(index);
    }

    private static void fill(NumberPicker picker, List<?> items) {
        picker.setDisplayedValues(null);
        picker.setMinValue(0);
        if (items == null || items.isEmpty()) {
            picker.setMaxValue(0);
            picker.setVisibility(View.GONE);
            return;
        }
        String[] labels = new String[items.size()];
        for (int i = 0; i < labels.length; i++) labels[i] = String.valueOf(items.get(i));
        picker.setValue(0);
        picker.setMaxValue(labels.length - 1);
        picker.setDisplayedValues(labels);
        picker.setVisibility(View.VISIBLE);
    }

    public interface OnOptionsSelectListener {
        void onOptionsSelect(int option1, int option2, int option3);
    }
}
