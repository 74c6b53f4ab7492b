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

	/** The reader sends a tag in two pieces half a second apart, as a link may deliver it. */
	public void lerTagEmDuasPartes(String tag) throws InterruptedException {
		enviar(tag.substring(0, 7));
		Thread.sleep(500);
		enviar(tag.substring(7));
	}

	@Override
	protected String responder(String comando) {
		return null;
	}
}
