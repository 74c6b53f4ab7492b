/*
 * Stand-in for tests (not part of the app): a plain stand-in of the scale's weighing indicator on
 * classic Bluetooth. It keeps the weight it is given and answers the app's ";peso" and ";verif"
 * with its reading as "+0450.5;E" (signed weight, ';', status: Z at zero, I while unstable, E when
 * stable), which fits in the 15-byte block the app reads unless the weight is given a wider field;
 * ";tara" zeroes it. It keeps the commands it has received.
 */
package br.com.ralveria.stubs;

import java.util.Locale;
import java.util.Set;
import java.util.concurrent.ConcurrentHashMap;

public class Balanca extends DispositivoSPP {

	private float peso = 0;
	private boolean estavel = true;
	private int largura = 7;

	/** The commands the scale has received. */
	public final Set<String> comandos = ConcurrentHashMap.newKeySet();

	public Balanca(String endereco) {
		super(endereco);
	}

	/** Puts a weight on the scale, stable or still moving. */
	public synchronized void setPeso(float peso, boolean estavel) {
		this.peso = peso;
		this.estavel = estavel;
	}

	/** Sets the width of the signed weight it sends: 7 as in "+0450.5", 14 as in "+00000000450.5". */
	public synchronized void setLargura(int largura) {
		this.largura = largura;
	}

	@Override
	protected synchronized String responder(String comando) {
		comandos.add(comando);
		if (comando.equals(";tara"))
			peso = 0;
		else if (comando.equals(";peso") || comando.equals(";verif"))
			return String.format(Locale.US, "%+0" + largura + ".1f;%s", peso, peso == 0 ? "Z" : estavel ? "E" : "I");
		return null;
	}
}
