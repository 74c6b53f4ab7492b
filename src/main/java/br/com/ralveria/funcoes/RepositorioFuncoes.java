/*
 * Static helpers for dates, numbers, email checks and the app version. Dates move between
 * dd/MM/yyyy display strings and yyyy-MM-dd strings, and several methods stamp the current time in
 * fixed digit layouts. Every call builds its own formatter, so no state is shared between calls.
 * Failure handling differs per method: some return null, some return true, one returns the current
 * date.
 */
package br.com.ralveria.funcoes;

import android.content.Context;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.util.Patterns;

import java.text.DecimalFormat;
import java.text.NumberFormat;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;
import java.util.Locale;

public class RepositorioFuncoes {

	
	/**
	 * Each timestamp is integer-divided by 86,400,000 ms before subtracting, so this counts UTC
	 * midnights crossed, not full 24-hour spans: 23:00 to 01:00 the next UTC day gives 1. The
	 * result is negative when data2 is earlier, and 0 when either date is null.
	 */
	public static int diasDiff(Date data1, Date data2) {

	    if(data1==null||data2==null) 
	        return 0;

	    return (int) ((data2.getTime()/(24*60*60*1000)) - (data1.getTime()/(24*60*60*1000)));
	}
	
	public static boolean isValidEmail(CharSequence target) {
        if (target == null) {
            return false;
        } else {
            return Patterns.EMAIL_ADDRESS.matcher(target).matches();
        }
    }
	
    /**
     * Converts "25/12/2020" to "2020-12-25". Empty or unparseable input returns null, and null
     * input throws at length(). Parsing is lenient, so day 31 in a 30-day month rolls into the
     * next month instead of failing.
     */
    public static String RetornaUSData(String sBRData){
		String sUSData=null;
		SimpleDateFormat formatoAnterior = null;
		SimpleDateFormat formatoNovo = null;
		if (sBRData.length() > 0)
		  try {
				formatoAnterior = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt","br"));
				formatoNovo = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				sUSData = formatoNovo.format(formatoAnterior.parse(sBRData));
			  } catch (Exception e) {
					sUSData = null;
			}
			return(sUSData);
	}
	
    /**
     * This is the inverse of RetornaUSData, with the same null and empty rules.
     */
    public static String RetornaBRData(String sUSData){
		String sBRData=null;
		SimpleDateFormat formatoAnterior = null;
		SimpleDateFormat formatoNovo = null;
		if (sUSData.length() > 0)
		  try {
				formatoAnterior = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
				formatoNovo = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt","br"));
				sBRData = formatoNovo.format(formatoAnterior.parse(sUSData));
			  } catch (Exception e) {
					sBRData = null;
			}
			return(sBRData);
	}
    
    public static String RetornaUSDataCorrente(){
		String sUSData=null;
		Calendar cal = null;
		SimpleDateFormat formatoUSData = null;
		 
		formatoUSData = new SimpleDateFormat("yyyy-MM-dd", Locale.US);
		cal = Calendar.getInstance();
		sUSData=formatoUSData.format( cal.getTime());
		  
		return sUSData;
	}
    
    public static String retornaBRData(){
		String sBRData=null;
		Calendar cal = null;
		SimpleDateFormat formatoData = null;;
		 
		formatoData = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt","br"));
		cal = Calendar.getInstance();
		sBRData=formatoData.format( cal.getTime());
		  
		return sBRData;
	}
    
    
    /**
     * Despite its name, this returns yyyyMMdd_HHmmss, 15 characters with an underscore. The result
     * screen appends it to a prefix plus ".csv" to name each export file.
     */
    public static String retornaYYYYMMDD(){
		String sYYYYMMDD=null;
		Calendar cal = null;
		SimpleDateFormat formatoData = null;;
		 
		formatoData = new SimpleDateFormat("yyyyMMdd_HHmmss", new Locale("pt","br"));
		cal = Calendar.getInstance();
		sYYYYMMDD = formatoData.format(cal.getTime()) ;
		  
		return sYYYYMMDD;
	}
					
    /**
     * Gives eight digits from month, hour, minute and second. With no day or year in them, the
     * same value recurs on other days.
     */
    public static String retornaBrincoDiaHora(){
		String sBrinco=null;
	    
		Calendar cal = null;
		SimpleDateFormat formatoData = null;
		
		// |01 Mes|02 Hora|03 Minuto|04 Segundo|.
		formatoData = new SimpleDateFormat("MMHHmmss", new Locale("pt", "br"));
		
		cal = Calendar.getInstance();
		sBrinco=formatoData.format( cal.getTime());
		  
		return sBrinco;
	}
    
    /**
     * Gives twelve digits, two each for year, month, day, hour, minute and second.
     */
    public static String retornaBrincoAnoMesDiaHora(){
		String sBrinco=null;
	    
		Calendar cal = null;
		SimpleDateFormat formatoData = null;
		
		// |01 Ano|02 Mes|03 dia|04 Hora|05 Minuto|06 Segundo|.
		formatoData = new SimpleDateFormat("yyMMddHHmmss", new Locale("pt","br"));
		
		cal = Calendar.getInstance();
		sBrinco=formatoData.format( cal.getTime());
		  
		return sBrinco;
	}

    /**
     * Adds iDias calendar days to today before formatting; a negative value goes back.
     */
    public static String retornaBRData(int iDias){
		String sBRData = "";
		SimpleDateFormat formatoData = null;
		Calendar cal = null;
		 
		formatoData = new SimpleDateFormat("dd/MM/yyyy", new Locale("pt","br"));
		cal = Calendar.getInstance();
		cal.add(Calendar.DATE, iDias);
		sBRData=formatoData.format( cal.getTime());
		  
		return sBRData;
	}

	
    /**
     * DecimalFormat uses the default locale's separator and HALF_EVEN rounding, so 2.25F gives
     * "2.2" and may print "2,2".
     */
    public static String FormataComUmaCasa(float fNumero){

		NumberFormat nfActual = new DecimalFormat("0.0");
		return nfActual.format(fNumero);
		
	}
    
    public static String FormataDecimal(float fNumero, String sFormato){

		NumberFormat nfActual = new DecimalFormat(sFormato.toString());
		return nfActual.format(fNumero);
	}
    
    public static Boolean DataValida(final String sData, final String sFormatoData) {
    	// prepara o formatador.
        final SimpleDateFormat formato = new SimpleDateFormat(sFormatoData, new Locale("pt","br"));
        // Null or empty input counts as valid, so callers that need a value must check for it
        // themselves.
        // verifica se nao esta vazio.
        if (sData == null || sData.length() == 0){
            return true;
        }
 
        // Strict mode rejects out-of-range fields such as month 13. parse still accepts trailing
        // text after a valid date prefix.
        formato.setLenient(false);
        try {
            formato.parse(sData);
            return true;
        } catch (ParseException e) {
            e.printStackTrace();
            return false;
        }
    }
    
    // converte uma string de periodo para o formato data.
    public static Date ConverteEmDate(final String sComData, final String sFormato){
    	
    	SimpleDateFormat formatador = new SimpleDateFormat(sFormato.toString(), new Locale("pt","br"));
		// If parsing fails, the preset current date and time is returned instead of null.
		Date data = new Date();
		
    	try {
			data = formatador.parse(sComData);
		} catch (ParseException e) {
			e.printStackTrace();
		}

		// retorna os valores finais convertidos.
		return data;
    }
    
    /**
     * Formats the result as "V <versionName>/ R <versionCode>", or returns "" if the package
     * cannot be found.
     */
    public static String RetornaVersao(Context ctxActual){
		String sVersao = "";
		 
		try {
		  PackageInfo packageInfo = ctxActual.getPackageManager().getPackageInfo(ctxActual.getPackageName(), 0);
		  sVersao = "V "+packageInfo.versionName +"/ R "+ packageInfo.versionCode;
		} catch (PackageManager.NameNotFoundException e) {
		  sVersao = "";
		  e.printStackTrace();
		}
		
		return sVersao;
	}
	
}
