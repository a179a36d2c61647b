// Stand-in for Minecraft's NBTTagCompound: typed values by key.
package net.minecraft.server.v1_8_R2;

import java.util.LinkedHashMap;
import java.util.Map;

public class NBTTagCompound {
	final Map<String, Object> values = new LinkedHashMap<String, Object>();

	public void setByte(String key, byte value) {
		values.put(key, value);
	}

	public byte getByte(String key) {
		Object value = values.get(key);
		return value instanceof Byte ? (Byte) value : 0;
	}
}
