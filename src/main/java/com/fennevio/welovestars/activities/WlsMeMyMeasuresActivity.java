/*
 * Shows the user's measurement history: sessions and SQM measurements from DataManager, merged and
 * sorted by UTC time, oldest first. An empty history shows a separate layout. Deleting asks for
 * confirmation in a WlsDialog, then clears DataManager and switches to the empty layout.
 */
package com.fennevio.welovestars.activities;

import android.os.Bundle;
import android.view.View;
import android.widget.ListView;
import android.widget.TextView;

import com.fennevio.welovestars.R;
import com.fennevio.welovestars.activities.data.DataManager;
import com.fennevio.welovestars.activities.data.WlsSessionMeasurement;
import com.fennevio.welovestars.activities.data.WlsSqmMeasurement;
import com.fennevio.welovestars.activities.data.WlsTransmittableData;
import com.fennevio.welovestars.activities.util.WlsMeMyMeasuresAdapter;
import com.fennevio.welovestars.dialogs.WlsDialog;
import com.fennevio.welovestars.menu.WlsBackMenuActivity;

import java.util.ArrayList;
import java.util.Collections;
import java.util.Comparator;
import java.util.List;

public class WlsMeMyMeasuresActivity extends WlsBackMenuActivity {

    ListView listView;
    WlsMeMyMeasuresAdapter adapter;

    @Override
    protected int getTitleId() {
        return R.string.wls_me_additional_title;
    }

    @Override
    public void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        List<WlsTransmittableData> data = new ArrayList<WlsTransmittableData>();
        data.addAll(DataManager.get().getSessions());
        data.addAll(DataManager.get().getSqmMeasurements());
        // Any item that is not a WlsSessionMeasurement is cast to WlsSqmMeasurement. Times are
        // compared directly rather than subtracted, so large millisecond values cannot overflow an
        // int result; for example, 1000 against 2000 gives -1.
        Collections.sort(data, new Comparator<WlsTransmittableData>() {
            @Override
            public int compare(WlsTransmittableData o1, WlsTransmittableData o2) {
                long t1 = (o1 instanceof WlsSessionMeasurement) ? ((WlsSessionMeasurement) o1).utc.getTime()
                        : ((WlsSqmMeasurement) o1).utc.getTime();
                long t2 = (o2 instanceof WlsSessionMeasurement) ? ((WlsSessionMeasurement) o2).utc.getTime()
                        : ((WlsSqmMeasurement) o2).utc.getTime();
                return t1 < t2 ? -1 : (t1 == t2 ? 0 : 1);
            }
        });

        // The layout is picked once here; only a confirmed delete changes it later.
        if (data.size() > 0) {
            setContentView(R.layout.wls_me_my_measures);

            listView = (ListView) findViewById(R.id.wls_me_my_measures_list);
            adapter = new WlsMeMyMeasuresAdapter(this, data);
            listView.setAdapter(adapter);
        } else {
            setContentView(R.layout.wls_me_my_measures_no_history);
        }
    }

    @Override
    public void onResume() {
        super.onResume();
    }

    public void clickedDeleteHistory(View view) {
        showCustomDialogDelete();
    }

    private void showCustomDialogDelete() {
        // The dialog is styled by the current nightMode.
        final WlsDialog dialog = WlsDialog.create(this, nightMode);
        dialog.setTitle(R.string.wls_dialog_delete_title);
        dialog.setMessage(R.string.wls_dialog_delete_text);

        TextView buttonNegative = dialog.getNegativeButton();
        buttonNegative.setText(R.string.wls_dialog_delete_negative);
        buttonNegative.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });

        TextView buttonPositive = dialog.getPositiveButton();
        buttonPositive.setText(R.string.wls_dialog_delete_positive);
        dialog.showPositiveButton();
        buttonPositive.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();

                // Stored data is cleared before the view switches to the empty-history layout.
                DataManager.get().clear();

                setContentView(R.layout.wls_me_my_measures_no_history);
            }
        });
        dialog.show();
    }

}
