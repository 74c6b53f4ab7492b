/*
 * Stand-in for tests (not part of the app): the common part of the classic Bluetooth (SPP) devices
 * that play the scale and the tag reader on Robolectric's socket shadows. The device registers at
 * its address; each socket the app opens there gets a thread that reads the app's '\r'-ended
 * commands, passes them to responder() and writes what the device sends, all from that one thread.
 */
package br.com.ralveria.stubs;

import static org.robolectric.Shadows.shadowOf;

import android.bluetooth.BluetoothSocket;

import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.util.Map;
import java.util.concurrent.ConcurrentHashMap;
import java.util.concurrent.ConcurrentLinkedQueue;

public abstract class DispositivoSPP {

	static final Map<String, DispositivoSPP> registrados = new ConcurrentHashMap<>();

	private final ConcurrentLinkedQueue<String> aEnviar = new ConcurrentLinkedQueue<>();
	private volatile boolean conectado = false;

	protected DispositivoSPP(String endereco) {
		registrados.put(endereco, this);
	}

	/** Answers one command of the app; returns the text to send back, or null. */
	protected abstract String responder(String comando);

	/** Queues text for the device to send to the app. */
	protected void enviar(String texto) {
		aEnviar.add(texto);
	}

	public boolean isConectado() {
		return conectado;
	}

	void atender(final BluetoothSocket socket) {
		final InputStream comandos = shadowOf(socket).getOutputStreamSink();
		final OutputStream saida = shadowOf(socket).getInputStreamFeeder();
		Thread thread = new Thread(() -> {
			StringBuilder comando = new StringBuilder();
			try {
				boolean jaConectou = false;
				while (!(jaConectou && !socket.isConnected())) {
					conectado = socket.isConnected();
					jaConectou |= conectado;
					String texto;
					while ((texto = aEnviar.poll()) != null) {
						saida.write(texto.getBytes());
						saida.flush();
					}
					while (comandos.available() > 0) {
						char c = (char) comandos.read();
						if (c != '\r') {
							comando.append(c);
							continue;
						}
						String resposta = responder(comando.toString());
						comando.setLength(0);
						if (resposta != null) {
							saida.write(resposta.getBytes());
							saida.flush();
						}
					}
					Thread.sleep(10);
				}
				conectado = false;
			} catch (IOException | InterruptedException e) {
				conectado = false;
			}
		});
		thread.setDaemon(true);
		thread.start();
	}
}
