/* Stand-in for the host's SDK: a receivable note. */
package kd.ebg.note.common.model;

public class NoteReceivableInfo extends NoteInfo {
}
