/*
 * Stand-in for tests (not part of the app): the BLE weighing indicator (scale), played on
 * Robolectric's LE-scan and GATT shadows. It is found by the LE scans running on the adapter,
 * offers the Nordic UART service (the app writes '\r'-ended commands to RX, the scale notifies its
 * replies on TX once the app has enabled them) and answers ";peso", ";tara", ";verif" and ";bat"
 * from its current weight, status and battery level. It can drop the link; while switched off it
 * does not answer a connection request.
 */
package br.com.ralveria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothAdapter;
import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothGatt;
import android.bluetooth.BluetoothGattCallback;
import android.bluetooth.BluetoothGattCharacteristic;
import android.bluetooth.BluetoothGattDescriptor;
import android.bluetooth.BluetoothGattService;
import android.bluetooth.BluetoothProfile;

import org.robolectric.shadows.ShadowBluetoothGatt;

import java.util.Arrays;
import java.util.List;
import java.util.Locale;
import java.util.UUID;
import java.util.concurrent.CopyOnWriteArrayList;

public class BalancaBLE {

	private static final UUID SERVICO = UUID.fromString("6E400001-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID RX = UUID.fromString("6E400002-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID TX = UUID.fromString("6E400003-B5A3-F393-E0A9-E50E24DCCA9E");
	private static final UUID CCCD = UUID.fromString("00002902-0000-1000-8000-00805f9b34fb");

	/** Status a link lost by the device side reports (link supervision timeout). */
	private static final int PERDA_DE_LINK = 0x08;

	private final BluetoothDevice dispositivo;
	private final List<String> comandos = new CopyOnWriteArrayList<>();
	private volatile boolean ligada = true;
	private volatile BluetoothGatt ligacao;
	private volatile float bruto = 0f;
	private volatile float tara = 0f;
	private volatile String status = "E";
	private volatile String bateria = "high";

	public BalancaBLE(String endereco, String nome) {
		dispositivo = BluetoothAdapter.getDefaultAdapter().getRemoteDevice(endereco);
		shadowOf(dispositivo).setName(nome);
		shadowOf(dispositivo).setGattConnectionInterceptor(this::conectar);
	}

	/** Puts a load on the platform: the gross weight and the status letter the indicator shows. */
	public void pesar(float kg, String statusIndicador) {
		bruto = kg;
		status = statusIndicador;
	}

	/** "high" or "low". */
	public void setBateria(String nivel) {
		bateria = nivel;
	}

	public void ligar() {
		ligada = true;
	}

	public void desligar() {
		ligada = false;
	}

	/** The commands received, in order. */
	public List<String> getComandos() {
		return comandos;
	}

	/** Advertises once: every LE scan running on the adapter finds the scale. */
	public void anunciar() {
		for (BluetoothAdapter.LeScanCallback busca : shadowOf(BluetoothAdapter.getDefaultAdapter()).getLeScanCallbacks())
			busca.onLeScan(dispositivo, -60, null);
	}

	/** The link drops from the scale's side (out of range, switched off). */
	public void derrubarLink() {
		ligacao = null;
		shadowOf(dispositivo).simulateGattConnectionChange(PERDA_DE_LINK, BluetoothProfile.STATE_DISCONNECTED);
	}

	/** Each connectGatt of the app to this address arrives here, before connectGatt returns. */
	private void conectar(BluetoothGatt gatt) {
		if (!ligada) return;

		BluetoothGattService servico = new BluetoothGattService(SERVICO, BluetoothGattService.SERVICE_TYPE_PRIMARY);
		BluetoothGattCharacteristic rx = new BluetoothGattCharacteristic(RX,
				BluetoothGattCharacteristic.PROPERTY_WRITE | BluetoothGattCharacteristic.PROPERTY_WRITE_NO_RESPONSE,
				BluetoothGattCharacteristic.PERMISSION_WRITE);
		BluetoothGattCharacteristic tx = new BluetoothGattCharacteristic(TX, BluetoothGattCharacteristic.PROPERTY_NOTIFY, 0);
		tx.addDescriptor(new BluetoothGattDescriptor(CCCD,
				BluetoothGattDescriptor.PERMISSION_READ | BluetoothGattDescriptor.PERMISSION_WRITE));
		servico.addCharacteristic(rx);
		servico.addCharacteristic(tx);

		ShadowBluetoothGatt sombra = shadowOf(gatt);
		sombra.addDiscoverableService(servico);
		sombra.allowCharacteristicNotification(tx);

		// The shadow reports the app's GATT operations only to the callback, so the scale sits in
		// front of the app's callback to see the writes to RX and passes everything on.
		final BluetoothGattCallback app = sombra.getGattCallback();
		sombra.setGattCallback(new BluetoothGattCallback() {
			@Override
			public void onConnectionStateChange(BluetoothGatt g, int estado, int novoEstado) {
				if (novoEstado == BluetoothProfile.STATE_DISCONNECTED && ligacao == g) ligacao = null;
				app.onConnectionStateChange(g, estado, novoEstado);
			}

			@Override
			public void onServicesDiscovered(BluetoothGatt g, int estado) {
				app.onServicesDiscovered(g, estado);
			}

			@Override
			public void onDescriptorWrite(BluetoothGatt g, BluetoothGattDescriptor descritor, int estado) {
				app.onDescriptorWrite(g, descritor, estado);
			}

			@Override
			public void onCharacteristicWrite(BluetoothGatt g, BluetoothGattCharacteristic c, int estado) {
				byte[] dados = c.getValue();
				app.onCharacteristicWrite(g, c, estado);
				if (g == ligacao && c.getUuid().equals(RX)) receber(app, g, tx, dados);
			}
		});

		ligacao = gatt;
		sombra.notifyConnection(dispositivo.getAddress());
	}

	private final StringBuilder comando = new StringBuilder();

	private void receber(BluetoothGattCallback app, BluetoothGatt gatt, BluetoothGattCharacteristic tx, byte[] dados) {
		for (byte b : dados) {
			if (b != '\r') {
				comando.append((char) b);
				continue;
			}
			String resposta = responder(comando.toString());
			comando.setLength(0);
			// Notifies only once the app has enabled notifications in TX's descriptor.
			if (resposta != null && Arrays.equals(tx.getDescriptor(CCCD).getValue(), BluetoothGattDescriptor.ENABLE_NOTIFICATION_VALUE))
				app.onCharacteristicChanged(gatt, tx, resposta.getBytes());
		}
	}

	private String responder(String cmd) {
		comandos.add(cmd);
		switch (cmd) {
			case ";tara":
				tara = bruto;
				return peso();
			case ";peso":
			case ";verif":
				return peso();
			case ";bat":
				return "bat;" + bateria + "\r";
			default:
				return null;
		}
	}

	/** e.g. "+0450.5;E\r" */
	private String peso() {
		return String.format(Locale.US, "%+07.1f;%s\r", bruto - tara, status);
	}
}
