/* Stand-in for the host's SDK: a payable note. */
package kd.ebg.note.common.model;

public class NotePayableInfo extends NoteInfo {
}
