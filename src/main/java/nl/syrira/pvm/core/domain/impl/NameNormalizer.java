package nl.syrira.pvm.core.domain.impl;

import java.util.StringTokenizer;

/**
 * Upper-cases a name, drops leading initials and PREFIXES entries, then maps accented and special
 * characters through CONVERSION_TABLE.
 */
public class NameNormalizer {

	private static final int MINIMUM_NUMBER_OF_CHARACTERS_AFTER_DASH = 3;

	private static final String LONG_Y="IJ";

    private static final String[] PREFIXES = {
    	"V",
        "D",
        "T",
        "DE",
        "EL",
        "VD",
        "MC",
        "IN",
        "OP",
        "'T",
        "VAN",
        "DER",
        "DEN",
        "TEN",
        "TER",
        "HET",
        "IN'T",
        "VAN'T"
    };
    
   	// define the replacement characters
   	private static final int IDX_REPLACEMENT_CHAR = 0;
    /**
     * Column 0 of each row is the replacement, and every later character in that row is replaced
     * by it. Characters not listed stay as they are.
     */
    private static final char CONVERSION_TABLE[][]=
        {
            { 		' ', 		// compress all special characters to
                    '!', 		// plain spaces
                    '\"',
                    '#',
                    '$',
                    '%',
                    '&',
                    '\'',
                    '(',
                    ')',
                    '*',
                    '+',
                    ',',
                    '-',
                    '.',
                    '/',
                    ':',
                    ';',
                    '<',
                    '=',
                    '>',
                    '?',
                    '@',
                    '[',
                    '\\', 	//REVERSE SOLIDUS
                    ']',
                    '^',
                    '_',
                    '`',
                    '{',
                    '|',
                    '}',
                    '~',
                    '\u007f', //DEL
                    '\u0080'  //control character
            },
            {
            		'A',		//translation for A variants
                    '\u00C0', 	//A with grave
                    '\u00C1',  	//A with acute
                    '\u00C2',  	//A with circumflex
                    '\u00C3',  	//A with tilde
                    '\u00C4',  	//A with umlaut
                    '\u00C5',  	//A with ring
                    '\u00C6',  	//capital A ligature AE
            },
            {
            		'B',		//translation for B variants
                    '\u00DE',  	//capital thorn
                    '\u00DF'    //sharp S
            },
            {
            	   	'C',			//translation for C variants
                    '\u00C7',   	//capital C with cedilla
                    '\u00E7'    	//C with cedilla
            },
            {
            	   	'D',			//translation for D variants
                    '\u00D0'    	//capital eth
            },
            {	
            		'E',			//translation for E variants
                    '\u00C8',   	//E with grave
                    '\u00C9',   	//E with acute
                    '\u00CA',   	//E with accent circumflex
                    '\u00CB'    	//E with umlaut
            },
              
            {	
            		'I',			//translation for I variants
                    '\u00CC',   	//I with grave
                    '\u00CD',   	//I with acute
                    '\u00CE',   	//I with accent circumflex
                    '\u00CF'    	//I with umlaut
            },
            {   	
            		'N',			//translation for N variants
                    '\u00D1'    	//N with tilde
            },
            {   	
            		'O',			//translation for O variants
                    '\u00D2',   	//O with grave
                    '\u00D3',   	//O with acute
                    '\u00D4',   	//O with circumflex
                    '\u00D5',   	//O with tilde
                    '\u00D6',   	//O with umlaut
                    '\u00D8',    	//O with stroke
                    '\u00F0',		//latin small eth
                   	'\u00F2',		//latin small O with grave  
                    '\u00F3',		//latin small O with acute
                    '\u00F4',		//latin small O with circumflex
                    '\u00F5',		//latin small O with tilde
                    '\u00F8'		//latin small O with stroke
            },
            {   	
            		'U',			//translation for U variants
                    '\u00D9',   	//U with grave
                    '\u00DA',   	//U with acute
                    '\u00DB',   	//U with circumflex
                    '\u00DC',   	//U with umlaut
                   	'\u00F9',		//latin small U with grave
                    '\u00FA',		//latin small U with acute
                    '\u00FB',		//latin small U with circumflex
                    '\u00FC'		//latin small U with umlaut
            },
            
            {   	
            		'X',			//translation for X variants
                    '\u00D7'    	//multiplication sign
            },
           	{
           			'Y',			//translation for Y variants
                    '\u0178',   	//capital Y with umlaut
                    '\u00FF'    	//Y with umlaut
            }
        };
    
    /**
     * Ten spaces, appended as trailing padding to pseudonym values.
     */
    public static final String TEN_SPACE = "          ";

    
    /*
     * Creates a normalized value from the given name
     */
    public String normalize(String nameValue, boolean isFemale) {
    	// nameValue must not be null.
    	String result = nameValue.trim().toUpperCase();
    	
     	// - remove subsets starting with a single initial dot,
    	// remove subsets found in PREFIXES
    	String prevValue="";
    	
    	// Done once, before prefix removal, so "JANSEN-DE VRIES" becomes "DE VRIES" and then
    	// "VRIES".
    	if (isFemale) {
    		result = stripLeadingDashPart(result);
    	}
    	
    	// Repeated until nothing changes, because removing prefixes can expose an initial: "VAN J.
    	// PIETERS" gives "J. PIETERS", then "PIETERS".
    	while (!result.equals(prevValue)) {
    		prevValue=result;
    		result = removeInitialDottedPart(result);
    		result = removePrefixes(result);
   	    }
    	    	
    	// - if the name is now empty, return to the original value
    	if (result.trim().length() == 0) {
    		// The fallback is the raw input, neither trimmed nor upper-cased. For example "A." is
    		// emptied by initial removal and comes back as "A.".
    		result = nameValue;
    	}
    	
        // Runs last because PREFIXES such as "'T" and "VAN'T" contain an apostrophe that
        // asciiFilter turns into a space.
        return asciiFilter(result);
    }
    
    private String stripLeadingDashPart(String value) {
    	String result = value;
    	int idxMinSign = result.indexOf('-');
    	// At least three characters must remain after the dash once trimmed, so "JANSEN-LI" and
    	// "A-B-CDE" stay whole.
    	if (idxMinSign > -1 && 
    			result.lastIndexOf('-') == idxMinSign &&
    			result.substring(idxMinSign+1).trim().length() >= MINIMUM_NUMBER_OF_CHARACTERS_AFTER_DASH) {
    		//if we have a single min sign, and the part after the min sign is long enough, use it
    		result = result.substring(idxMinSign+1).trim();
    	}
    	return result;
    }
    
    private String removeInitialDottedPart(String value) {
    	String result = value;
    	
    	// Strips consecutive initials: "A.B. SMIT" gives "B. SMIT", then "SMIT".
    	while (result.indexOf('.') == 1) { // remove leading single initial followed by a dot
			result = result.substring(result.indexOf('.')+1).trim();
		}
    	return result;
    }
    
    private String removePrefixes(String value) {
     	// split into parts
    	StringTokenizer st = new StringTokenizer(value," ");
    	// Only leading tokens are tested, and after the first non-prefix token the rest is copied
    	// as is. So "VAN DER BERG" gives "BERG" but "BERG VAN DER" stays.
    	boolean wasPrefix=true;
    	StringBuffer newName=new StringBuffer();
    	//for each loop
    	while (st.hasMoreTokens() && wasPrefix){
    		wasPrefix=false;
   			String namepart=st.nextToken();
   			for (int i=0;i<PREFIXES.length;i++) {
   				if (namepart.equalsIgnoreCase(PREFIXES[i])) {
   					wasPrefix=true;
   				}
   			}
   			   		   			    	        	      	      	
   			if (!wasPrefix) {
   				// assemble the new value.
   				newName.append(' ');
   				newName.append(namepart);
   				
   				// add remaining tokens, copying them unchecked.				
   				while (st.hasMoreTokens()) {
   					newName.append(' ');
   					namepart=st.nextToken();
   					newName.append(namepart);
   				}
   			}
   		}
    	// collect the new value afterwards  (prevent empty value)
    	String tmpName=newName.toString().trim();
    	if (tmpName.length()==0) {
    		// A name made only of prefixes, like "VAN DER", or an empty one comes back unchanged.
    		tmpName=value;
    	}
    	return tmpName;
    }
    
    
    
    /**
     * Turns a possible not ASCII string into an ASCII only string, by
     * replacing characters and signs which are not usually part of the alfabet,
     * by their ASCII equivalents.
     *
     * @param value the string possibly containing more extended characters
     * @return the string containing only ASCII characters.
     */    
  	public String asciiFilter(String value) {
  		
		String convertedName=value;				
		if (convertedName.length()>0) {
			// handle LONG_Y separately, to prevent LONG_Y replacement to be
			// part of the second step consisiting of character replacement.
			int idx=-1;
			// "BIJL" becomes "BYL", one character shorter per match. The match is case-sensitive,
			// so lower-case "ij" is kept.
			while ((idx=convertedName.indexOf(LONG_Y))>=0) {
				String tmpName=convertedName.substring(0, idx);
				tmpName=tmpName.concat("Y");
				convertedName=tmpName+convertedName.substring(idx+2, convertedName.length());
			}
			// Dashes and apostrophes become spaces here, so "O'NEIL" yields "O NEIL" with the same
			// length.
			for (int i=0;i<CONVERSION_TABLE.length;i++) {
				for (int j=1;j<CONVERSION_TABLE[i].length;j++)  {
					convertedName=convertedName.replace(CONVERSION_TABLE[i][j], CONVERSION_TABLE[i][IDX_REPLACEMENT_CHAR]);
				}
			}
		}
		return convertedName;
	}

}
