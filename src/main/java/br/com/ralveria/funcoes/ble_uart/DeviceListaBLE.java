package br.com.ralveria.funcoes.ble_uart;

import android.app.ListActivity;
import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.content.Intent;
import android.os.Bundle;
import android.view.View;
import android.widget.ArrayAdapter;
import android.widget.ListView;
import android.widget.Toast;

import br.com.ralveria.acrmc.R;

import java.util.ArrayList;

/**
 * Lists the BLE devices found by a scan as "name  (MAC)" and returns the chosen address, as a
 * String under BluetoothDevice.EXTRA_DEVICE, with RESULT_OK.
 */
public class DeviceListaBLE extends ListActivity {

	private BluetoothAdapter BT;
	private ArrayAdapter<String> adapter;

	/**
	 * Addresses in the same order as the rows, so a tap maps straight to its address.
	 */
	private ArrayList<String> listaMAC = new ArrayList<String>();

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		BT = BluetoothAdapter.getDefaultAdapter();

		// Verifica se tem Bluetooth no dispositivo
		if (BT != null) {
			adapter = new ArrayAdapter<String>(getBaseContext(), android.R.layout.simple_list_item_1, new ArrayList<String>());
			setListAdapter(adapter);
			// startLeScan (API 18) rather than BluetoothLeScanner (API 21), as the app runs from API 19
			BT.startLeScan(scanCallback);
		} else {
			Toast.makeText(getBaseContext(), getResources().getText(R.string.strDispositivoBTNaoDetectado), Toast.LENGTH_SHORT).show();
		}
	}

	// Older versions report on a Bluetooth thread, so the list is changed on the UI thread; a
	// device is listed once however often it advertises.
	private BluetoothAdapter.LeScanCallback scanCallback = new BluetoothAdapter.LeScanCallback() {
		@Override
		public void onLeScan(final BluetoothDevice device, int rssi, byte[] scanRecord) {
			runOnUiThread(new Runnable() {
				@Override
				public void run() {
					if (!listaMAC.contains(device.getAddress())) {
						listaMAC.add(device.getAddress());
						adapter.add(device.getName() + "  (" + device.getAddress() + ")");
					}
				}
			});
		}
	};

	@Override
	protected void onListItemClick(ListView l, View v, int position, long id) {
		super.onListItemClick(l, v, position, id);

		Intent intent = new Intent();
		intent.putExtra(BluetoothDevice.EXTRA_DEVICE, listaMAC.get(position));
		setResult(RESULT_OK, intent);
		finish();
	}

	@Override
	protected void onDestroy() {
		if (BT != null) BT.stopLeScan(scanCallback);
		super.onDestroy();
	}
}
