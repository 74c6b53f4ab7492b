/*
 * Stand-in for tests (not part of the app): the tag reader (a stick reader on classic Bluetooth).
 * While the app is connected to its address it sends each tag it is given as read, 15 digits, the
 * block size that the app reads; it answers no command.
 */
package br.com.ralveria.stubs;

public class LeitorTag extends DispositivoSPP {

	public LeitorTag(String endereco) {
		super(endereco);
	}

	/** The reader reads a tag (15 digits) and sends it to the app. */
	public void lerTag(String tag) {
		enviar(tag);
	}

	@Override
	protected String responder(String comando) {
		return null;
	}
}
