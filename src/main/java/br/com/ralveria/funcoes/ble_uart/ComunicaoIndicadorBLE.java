package br.com.ralveria.funcoes.ble_uart;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothManager;
import android.bluetooth.BluetoothProfile;
import android.content.Context;
import android.util.Log;

import java.util.UUID;

/**
 * Talks to the weighing indicator over a BLE UART (Nordic UART service): commands are written to
 * the RX characteristic and replies arrive as notifications of the TX characteristic.
 *
 * Protocol, each line ended by '\r' (a '\n' also ends a reply):
 *   ";peso"  -> "+0450.5;E"  weight with sign, ';' and the status letter (E, Z, I, T)
 *   ";tara"  -> same weight reply, after the tare
 *   ";verif" -> same weight reply, after the check
 *   ";bat"   -> "bat;high" or "bat;low"
 *
 * The screen calls ConectarServico from its connection thread, enviaCMD, pedeBateria and the
 * getters from its polling thread, and the rest from the UI thread; the GATT callbacks come on a
 * Bluetooth thread, so the shared values are volatile.
 */
public class ComunicaoIndicadorBLE {

	private static final String LogClasse = "ComunicaoIndicadorBLE.class";

	private static final UUID UUID_SERVICO = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID UUID_RX      = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E"); // escrita app -> indicador
	private static final UUID UUID_TX      = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E"); // notificacao indicador -> app
	private static final UUID UUID_CCCD    = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	private static final String cmdPeso     = ";peso";
	private static final String cmdTara     = ";tara";
	private static final String cmdVerifica = ";verif";
	private static final String cmdBateria  = ";bat";

	private Context context;
	private BluetoothAdapter mBluetoothAdapter;
	private volatile BluetoothGatt mBluetoothGatt;
	private volatile BluetoothGattCharacteristic caracteristicaRX;

	/**
	 * True once connected, the UART service found and its notifications enabled; false again when
	 * the link drops.
	 */
	private volatile boolean bGattConectado = false;

	/**
	 * Tare and check are only flagged here and sent by the next enviaCMD, so every write comes from
	 * the polling thread one at a time; a tare takes priority over a check.
	 */
	private volatile boolean send_tara = false;
	private volatile boolean send_verifica = false;

	private volatile String pesoLido = "";
	private volatile String pesoStatus = "";
	private volatile String bateriaNivel = "";

	private StringBuilder bufferRecebido = new StringBuilder();

	/**
	 * The second address is accepted as the screen passes it, but the link is opened only with the
	 * address given to ConectarServico.
	 */
	public ComunicaoIndicadorBLE(Context context, String mac2) {
		this.context = context;
	}

	public void SobeService() {
		BluetoothManager manager = (BluetoothManager) context.getSystemService(Context.BLUETOOTH_SERVICE);
		mBluetoothAdapter = manager.getAdapter();
		Log.i(LogClasse, "SobeService");
	}

	/**
	 * Opens the link and waits up to 5 seconds for it to be ready; a previous attempt that did not
	 * come up is closed first. Must not run on the UI thread.
	 */
	public boolean ConectarServico(String mac) {
		if (mBluetoothAdapter == null) return false;

		if (mBluetoothGatt != null) {
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}

		mBluetoothGatt = mBluetoothAdapter.getRemoteDevice(mac).connectGatt(context, false, gattCallback);
		Log.i(LogClasse, "connectGatt(" + mac + ")");

		for (int i = 0; i < 50 && !bGattConectado; i++) {
			try {
				Thread.sleep(100);
			} catch (InterruptedException e) {
				e.printStackTrace();
			}
		}
		return bGattConectado;
	}

	public void DesconectarServico() {
		bGattConectado = false;
		if (mBluetoothGatt != null) {
			mBluetoothGatt.disconnect();
			mBluetoothGatt.close();
			mBluetoothGatt = null;
		}
		Log.i(LogClasse, "DesconectarServico");
	}

	public boolean isGattConectado() {
		return bGattConectado;
	}

	public void enviaCMD() {
		if (send_tara) {
			send_tara = false;
			TX(cmdTara);
		} else if (send_verifica) {
			send_verifica = false;
			TX(cmdVerifica);
		} else TX(cmdPeso);
	}

	public void pedeTara() {
		send_tara = true;
	}

	public void pedeVerifica() {
		send_verifica = true;
	}

	public void pedeBateria() {
		TX(cmdBateria);
	}

	public String getPesoLido() {
		return pesoLido;
	}

	public String getPesoStatus() {
		return pesoStatus;
	}

	public String getBateriaNivel() {
		return bateriaNivel;
	}

	private void TX(String palavra) {
		// The link may be closed by DesconectarServico between the caller's check and this write.
		BluetoothGatt gatt = mBluetoothGatt;
		if (gatt != null && caracteristicaRX != null) {
			palavra += "\r";
			caracteristicaRX.setValue(palavra.getBytes());
			gatt.writeCharacteristic(caracteristicaRX);
			Log.i(LogClasse, "write(" + palavra + ")");
		}
	}

	/**
	 * Takes one complete reply line: "bat;..." keeps the text after ';' as the battery level, a
	 * signed weight keeps the number (e.g. "+0450.5" as "450.5") and the status letter; anything
	 * else is ignored.
	 */
	private void trataLinha(String linha) {
		Log.i(LogClasse, "RX(" + linha + ")");
		int iSeparador = linha.indexOf(';');
		if (iSeparador < 0) return;

		if (linha.startsWith("bat")) {
			bateriaNivel = linha.substring(iSeparador + 1);
		} else if (linha.charAt(0) == '+' || linha.charAt(0) == '-') {
			try {
				pesoLido = String.valueOf(Float.parseFloat(linha.substring(0, iSeparador)));
				pesoStatus = linha.substring(iSeparador + 1);
			} catch (NumberFormatException e) {
				Log.e(LogClasse, "Erro no parse do peso");
			}
		}
	}

	private final BluetoothGattCallback gattCallback = new BluetoothGattCallback() {

		// The gatt parameter is used instead of mBluetoothGatt, which is only set after connectGatt
		// returns.
		@Override
		public void onConnectionStateChange(BluetoothGatt gatt, int status, int newState) {
			Log.i(LogClasse, "onConnectionStateChange(" + status + ", " + newState + ")");
			if (newState == BluetoothProfile.STATE_CONNECTED) gatt.discoverServices();
			else bGattConectado = false;
		}

		@Override
		public void onServicesDiscovered(BluetoothGatt gatt, int status) {
			BluetoothGattService servico = gatt.getService(UUID_SERVICO);
			if (status == BluetoothGatt.GATT_SUCCESS && servico != null) {
				caracteristicaRX = servico.getCharacteristic(UUID_RX);
				BluetoothGattCharacteristic caracteristicaTX = servico.getCharacteristic(UUID_TX);
				gatt.setCharacteristicNotification(caracteristicaTX, true);
				BluetoothGattDescriptor descritor = caracteristicaTX.getDescriptor(UUID_CCCD);
				descritor.setValue(BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE);
				gatt.writeDescriptor(descritor);
			} else Log.e(LogClasse, "Servico UART nao encontrado");
		}

		@Override
		public void onDescriptorWrite(BluetoothGatt gatt, BluetoothGattDescriptor descriptor, int status) {
			if (status == BluetoothGatt.GATT_SUCCESS) bGattConectado = true;
		}

		// Android 13 and later call this form; older versions call only the one below.
		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic, byte[] value) {
			recebe(value);
		}

		@Override
		public void onCharacteristicChanged(BluetoothGatt gatt, BluetoothGattCharacteristic characteristic) {
			recebe(characteristic.getValue());
		}
	};

	/**
	 * Replies may arrive split over several notifications, so bytes are gathered until a line end.
	 */
	private void recebe(byte[] dados) {
		for (byte b : dados) {
			if (b == '\r' || b == '\n') {
				if (bufferRecebido.length() > 0) trataLinha(bufferRecebido.toString());
				bufferRecebido.setLength(0);
			} else bufferRecebido.append((char) b);
		}
	}
}
