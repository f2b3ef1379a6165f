package com.evlatra.sjc.Settings.dialog;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;

import com.evlatra.sjc.R;

/**
 * Chooses after how long the card turns its Wi-Fi off, with the card's current choice marked. 0
 * means never. Subclasses supply onApply(), which sends the choice.
 */
public abstract class SavingModeDialog extends AlertDialog {

    /**
     * The choices offered, in seconds.
     */
    private static final int[] SECONDS = {0, 180, 300, 600, 900, 1800};

    private ListView secondsList;

    protected SavingModeDialog(Context context, int seconds) {
        super(context);
        buildDialog(context, seconds);
    }

    private void buildDialog(Context context, int seconds) {
        View view = viewSet(context, seconds);

        setTitle(R.string.pref_title_power_saving_mode);
        setView(view);
        setButton(BUTTON_POSITIVE, context.getResources().getString(R.string.framework_confirm), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                // Nothing is sent while no choice is marked (the card reported another value).
                int position = secondsList.getCheckedItemPosition();
                if (position != ListView.INVALID_POSITION) {
                    onApply(SECONDS[position]);
                }
            }
        });
        setButton(BUTTON_NEGATIVE, context.getResources().getString(R.string.framework_cancel), new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) { }
        });
    }

    private View viewSet(Context context, int seconds) {
        View view = LayoutInflater.from(context).inflate(R.layout.dialog_saving_mode, null);

        secondsList = (ListView) view.findViewById(R.id.saving_mode_list);

        String[] names = new String[SECONDS.length];
        for (int i = 0; i < SECONDS.length; i++) {
            names[i] = (SECONDS[i] == 0) ? context.getString(R.string.saving_mode_never)
                    : context.getString(R.string.saving_mode_minutes, SECONDS[i] / 60);
        }
        secondsList.setAdapter(new ArrayAdapter<>(context, android.R.layout.simple_list_item_single_choice, names));
        secondsList.setChoiceMode(ListView.CHOICE_MODE_SINGLE);

        for (int i = 0; i < SECONDS.length; i++) {
            if (SECONDS[i] == seconds) {
                secondsList.setItemChecked(i, true);
            }
        }

        return view;
    }

    /**
     * Called with the chosen seconds when the confirm button is pressed; cancel does nothing.
     */
    public abstract void onApply(int seconds);
}
