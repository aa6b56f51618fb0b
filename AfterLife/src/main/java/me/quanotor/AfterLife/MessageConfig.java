/*
 * Builds player messages from Main.message entries, each prefixed with the plugin tag.
 */
package me.quanotor.AfterLife;

public class MessageConfig {
	
public static String becomeGhost(){



String string = Main.message.getString("becomeGhost");
// The prefix keeps '&' colour codes as written.
string = "&6[&eAfter Life&6] "+string;


return string;
	
}

public static String returnHuman(){



String string = Main.message.getString("returnHuman");
string = "&6[&eAfter Life&6] "+string;


return string;
	
}

}
