/* Stand-in for the host's SDK: one business property of a bank version. */
package kd.ebg.note.common.framework.properties;

public class PropertyConfigItem {
}
