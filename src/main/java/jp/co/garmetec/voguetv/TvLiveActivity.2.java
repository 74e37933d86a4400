package jp.co.garmetec.voguetv;

import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.os.Message;
import android.os.RemoteException;
import android.util.Log;
import android.view.SurfaceHolder;
import android.widget.TextView;

import androidx.appcompat.app.AppCompatActivity;

public class TvLiveActivity extends AppCompatActivity implements SurfaceHolder.Callback {
    private ITvService mTvService = null;
    private int currentType = 1;
    private TvChannelInfo currentChannel = null;
    private TextView debugOneSegValue = null;
    private TextView currentSignalValue = null;
    private TextView fullToOneCnValue = null;
    private TextView fullToOneSecValue = null;
    private TextView oneToFullCnValue = null;
    private TextView oneToFullSecValue = null;
    private TextView debugStationValue = null;
    private TextView currentService = null;
    private TextView searchMode = null;
    private TextView searchSignal = null;
    private TextView searchDelta = null;
    private TextView searchToHosokuValue = null;
    private TextView hosokutoSearchValue = null;
    private TextView changeServiceCnValue = null;
    private TextView changeServiceSecValue = null;
    private TextView changeServiceCountValue = null;
    private TextView changeAmpValue = null;
    private TextView OffOnValue = null;
    private TextView OffOnSecValue = null;
    private TextView OnOffValue = null;
    private TextView OnOffSecValue = null;
    private Dialog menu_dialog = null;
    private Dialog dialog = null;
    /**
     * Stays -1 until OnBcasError first runs; after that it holds the last reported error number,
     * whatever its value.
     */
    private int last_bcas_error = -1;

    private Dialog anntenaDialog = null;


    // Reads the tuner's debug values from the service and shows them in the debug panel.
    private void UpdateDebugInfo() {
        // With no service bound, every panel field keeps its previous text.
        if (mTvService == null)
            return;
        int ret;
        // A RemoteException from any read ends the whole refresh, so later fields keep their old
        // text and UpdateDebugInfo2 is not run.
        try {
            ret = mTvService.getDebugValue(0);
            // A value outside 0..2 leaves the label's previous text in place.
            switch (ret) {
                case 0:
                    debugOneSegValue.setText("自動切換");
                    break;
                case 1:
                    debugOneSegValue.setText("ワンセグ固定");
                    break;
                case 2:
                    debugOneSegValue.setText("フルセグ固定");
                    break;
                default:
                    break;
            }
            ret = mTvService.getDebugValue(5);
            String strFullToOneCn = String.format("%d", ret);
            fullToOneCnValue.setText(strFullToOneCn);

            ret = mTvService.getDebugValue(6);
            String strFullToOneSec = String.format("%d", ret);
            fullToOneSecValue.setText(strFullToOneSec);

            ret = mTvService.getDebugValue(7);
            String strOneToFullCn = String.format("%d", ret);
            oneToFullCnValue.setText(strOneToFullCn);

            ret = mTvService.getDebugValue(8);
            String strOneToFullSec = String.format("%d", ret);
            oneToFullSecValue.setText(strOneToFullSec);

            ret = mTvService.getDebugValue(9);
            String strFullRelockSec = String.format("%d", ret);
            OffOnValue.setText(strFullRelockSec);

            ret = mTvService.getDebugValue(10);
            String strFullRelockCycle = String.format("%d", ret);
            OffOnSecValue.setText(strFullRelockCycle);

            ret = mTvService.getDebugValue(11);
            String strOnffRelockSec = String.format("%d", ret);
            OnOffValue.setText(strOnffRelockSec);

            ret = mTvService.getDebugValue(12);
            String strOnoffRelockCycle = String.format("%d", ret);
            OnOffSecValue.setText(strOnoffRelockCycle);


            ret = mTvService.getDebugValue(100);
            switch (ret) {
                case 0:
                    debugStationValue.setText("自動切換");
                    break;
                case 1:
                    debugStationValue.setText("切換なし");
                    break;
                default:
                    break;
            }
            // No channel clears the service line; otherwise it reads as channel number, name and
            // the affiliation id in parentheses.
            if (currentChannel == null)
                currentService.setText("");
            else {
                String strServiceInfo = "";
                strServiceInfo += DateFormatUtil.formatChannelNo(currentType, currentChannel.getChannelNo());
                strServiceInfo += " ";
                strServiceInfo += currentChannel.getChannelName();
                strServiceInfo += " ";
                strServiceInfo += String.format("(%d)", currentChannel.getAffilicationId());
                currentService.setText(strServiceInfo);
            }

            ret = mTvService.getDebugValue(110);
            String strChToSearchCy = String.format("%d", ret);
            searchToHosokuValue.setText(strChToSearchCy);

            ret = mTvService.getDebugValue(111);
            String strSearchToChSec = String.format("%d", ret);
            hosokutoSearchValue.setText(strSearchToChSec);

            ret = mTvService.getDebugValue(112);
            String strSearchTime = String.format("%d", ret);
            changeServiceCnValue.setText(strSearchTime);

            ret = mTvService.getDebugValue(113);
            String strChangeServiceCy = String.format("%d", ret);
            changeServiceSecValue.setText(strChangeServiceCy);

            ret = mTvService.getDebugValue(114);
            String strChangeServiceSec = String.format("%d", ret);
            changeServiceCountValue.setText(strChangeServiceSec);

            ret = mTvService.getDebugValue(13);
            if (ret == 0)
                changeAmpValue.setText("OFF");
            else
                changeAmpValue.setText("ON");
            // Runs only after every read above has succeeded.
            UpdateDebugInfo2();
        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    // Shows the signal state of the current channel and of the channel found by the search.
    private void UpdateDebugInfo2() {
        if (mTvService == null)
            return;
        // Without a channel there is no frequency to show, so the signal and search fields keep
        // their old text.
        if (currentChannel == null)
            return;
        try {
            String strDebugInfo = String.format("%d , ", currentChannel.getFrequency());

            int ret = mTvService.getDebugValue(1);
            switch (ret) {
                case 1:
                    strDebugInfo += "Lock , ";
                    break;
                case 0:
                    strDebugInfo += "Lost , ";
                    break;
                default:
                    break;
            }

            ret = mTvService.getDebugValue(2);
            // The service reports this in tenths, so a raw 235 is shown as "23.5".
            double current_power = ((double) ret) / 10.0;
            strDebugInfo += String.format("%.1f , ", current_power);

            ret = mTvService.getDebugValue(3);
            strDebugInfo += String.format("%d", ret);

            currentSignalValue.setText(strDebugInfo);

            ret = mTvService.getDebugValue(101);
            switch (ret) {
                case 0:
                    searchMode.setText("検索モード");
                    break;
                case 1:
                    searchMode.setText("捕捉モード");
                    break;
                default:
                    break;
            }

            ret = mTvService.getDebugValue(102);
            // A zero here clears both the search line and the delta below.
            if (ret != 0) {
                // The current-channel line has already been set, so the builder is reused for the
                // search line.
                strDebugInfo = "";
                if (mTvService.getDebugValue(115) == 0)
                    strDebugInfo += "[優先] ";
                else
                    strDebugInfo += "[－－] ";
                strDebugInfo += String.format("%d , ", ret);

                ret = mTvService.getDebugValue(103);
                switch (ret) {
                    case 1:
                        strDebugInfo += "Lock , ";
                        break;
                    case 0:
                        strDebugInfo += "Lost , ";
                        break;
                    default:
                        break;
                }

                ret = mTvService.getDebugValue(104);
                double search_power = ((double) ret) / 10.0;
                strDebugInfo += String.format("%.1f , ", search_power);

                ret = mTvService.getDebugValue(105);
                strDebugInfo += String.format("%d", ret);
                // Search level minus current level, e.g. 28.0 - 23.5 shows "4.5".
                searchDelta.setText(String.format("%.1f", search_power - current_power));
            } else {
                strDebugInfo = "";
                searchDelta.setText(strDebugInfo);
            }
            searchSignal.setText(strDebugInfo);

        } catch (RemoteException e) {
            e.printStackTrace();
        }
    }

    private void OnSignalStatus(int informationId, int changeSignalInformation) {
        Log.d("TvLiveActivity","OnSignalStatus : msg1 = " + informationId);
        Log.d("TvLiveActivity","OnSignalStatus : msg2 = " + changeSignalInformation);
        // Every status report first cancels a pending message 112, so only the newest report of
        // code 1 can fire it.
        onTuneResultHandler.removeMessages(112);
        if( changeSignalInformation == 1 )
        {
            showErrorMessage(4, 2000);
            Message msg = onTuneResultHandler.obtainMessage(112, informationId, changeSignalInformation);
            // Message 112 is posted 4000 ms after the 2000 ms error message, so it fires only if
            // no later report cancels it.
            onTuneResultHandler.sendMessageDelayed(msg,4000);
        }else if( changeSignalInformation == 2 )
        {
            Log.d("TvLiveActivity","+++ SERVICE DETECT +++");
            // A detection cancels a pending message 116 queued by an earlier loss report.
            onTuneResultHandler.removeMessages(116);
        }else if( changeSignalInformation == 3 )
        {
            Log.d("TvLiveActivity","+++ SERVICE LOST +++");
            showErrorMessage(14, 2000);
            // This posts the same message 116 that a later detection (code 2) or code 13 cancels.
            Message msg = onTuneResultHandler.obtainMessage(116, informationId, changeSignalInformation);
            onTuneResultHandler.sendMessageDelayed(msg,4000);
        }else if( changeSignalInformation == 4 )
        {
            Log.d("TvLiveActivity","+++ OTHER SERVICE DETECT +++");
            showErrorMessage(35, 2000);
            // Unlike the loss case, arg2 is 13 rather than the received code, and the delay is
            // 2000 ms.
            Message msg = onTuneResultHandler.obtainMessage(116, informationId, 13);
            onTuneResultHandler.sendMessageDelayed(msg,2000);
        }else if( changeSignalInformation == 12 )
        {
            ChangeService(1);
        }else if( changeSignalInformation == 13 )
        {
            // A message 116 still pending is dropped before the scan screen starts.
            onTuneResultHandler.removeMessages(116);
            try {
                // The scan type is set before the scan screen is opened; a RemoteException is only
                // logged and the screen is still opened.
                mTvService.setScanType(currentType);
            } catch (RemoteException e) {
                e.printStackTrace();
            }
            try {
                Intent intent = new Intent(TvLiveActivity.this, TvScanActivity.class);
                intent.putExtra("SearchMode", 1);
                startActivity(intent);
            } catch (ActivityNotFoundException e) {
                e.printStackTrace();
            }
        }else if( changeSignalInformation == 4 )
        {

            showErrorMessage(15, 2000);
            Message msg = onTuneResultHandler.obtainMessage(116, informationId, changeSignalInformation);
            onTuneResultHandler.sendMessageDelayed(msg,4000);
        }
    }

    private void OnBcasError(int error_no, int signal_level, String strText)
    {
        Log.d("TvLiveActivity", "OnBcasError");
        Log.d("TvLiveActivity", "error_no = " + error_no);
        // The error number is always stored; every value except 2 shows message 2.
        if (error_no == 1) {
            last_bcas_error = error_no;
            showErrorMessage(2, 2000);
        } else if (error_no == 2) {
            last_bcas_error = error_no;
            showErrorMessage(3, 2000);
        } else {
            last_bcas_error = error_no;
            showErrorMessage(2, 2000);
        }
    }

    /**
     * Each dialog is nulled after dismissal, so calling this again does nothing and a later null
     * check treats the dialog as closed.
     */
    private void hideDialog() {
        if (dialog != null) {
            dialog.dismiss();
            dialog = null;
        }

        if (menu_dialog != null) {
            menu_dialog.dismiss();
            menu_dialog = null;
        }

        if (anntenaDialog != null) {
            anntenaDialog.dismiss();
            anntenaDialog = null;
        }
    }
}
