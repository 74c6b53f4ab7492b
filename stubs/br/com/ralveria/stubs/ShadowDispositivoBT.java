/*
 * Stand-in for tests (not part of the app): a Robolectric shadow of BluetoothDevice that hands each
 * RFCOMM socket the app opens to the stand-in device registered at that address (DispositivoSPP).
 * With no device there, connecting fails as it does with a real device out of reach.
 */
package br.com.ralveria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothDevice;
import android.bluetooth.BluetoothSocket;

import org.robolectric.annotation.Implementation;
import org.robolectric.annotation.Implements;
import org.robolectric.annotation.RealObject;
import org.robolectric.shadow.api.Shadow;
import org.robolectric.shadows.ShadowBluetoothDevice;

import java.io.IOException;
import java.util.UUID;

@Implements(BluetoothDevice.class)
public class ShadowDispositivoBT extends ShadowBluetoothDevice {

	@RealObject private BluetoothDevice dispositivo;

	@Implementation
	protected BluetoothSocket createInsecureRfcommSocketToServiceRecord(UUID uuid) throws IOException {
		BluetoothSocket socket = Shadow.newInstanceOf(BluetoothSocket.class);
		DispositivoSPP remoto = DispositivoSPP.registrados.get(dispositivo.getAddress());
		if (remoto != null)
			remoto.atender(socket);
		else {
			// Robolectric throws the connect exception only from a closed socket.
			shadowOf(socket).setConnectException(new IOException("Nenhum dispositivo em " + dispositivo.getAddress()));
			socket.close();
		}
		return socket;
	}
}
