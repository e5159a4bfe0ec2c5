/*
 * Caldroid fragment whose month grids are drawn by CaldroidSampleCustomAdapter, built from the
 * activity, month, year, Caldroid data and extra data.
 */
package id.project6.sip.custom;

import com.roomorama.caldroid.CaldroidFragment;
import com.roomorama.caldroid.CaldroidGridAdapter;

public class CaldroidSampleCustomFragment extends CaldroidFragment {

    @Override
    public CaldroidGridAdapter getNewDatesGridAdapter(int month, int year) {
        return new CaldroidSampleCustomAdapter(getActivity(), month, year,
                getCaldroidData(), extraData);
    }

}
