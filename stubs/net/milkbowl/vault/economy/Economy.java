// Stand-in for Vault's Economy with the economy plug-in behind it: a balance per player name.
package net.milkbowl.vault.economy;

import java.util.HashMap;
import java.util.Map;

public class Economy {
	private final Map<String, Double> balances = new HashMap<String, Double>();

	public double getBalance(String playerName) {
		Double balance = balances.get(playerName);
		return balance == null ? 0 : balance;
	}

	public void withdrawPlayer(String playerName, double amount) {
		balances.put(playerName, getBalance(playerName) - amount);
	}

	public void depositPlayer(String playerName, double amount) {
		balances.put(playerName, getBalance(playerName) + amount);
	}
}
