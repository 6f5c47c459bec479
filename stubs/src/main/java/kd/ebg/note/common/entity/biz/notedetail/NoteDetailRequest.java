/* Stand-in for the host's SDK: the host's detail query, which a detail class may match. */
package kd.ebg.note.common.entity.biz.notedetail;

public class NoteDetailRequest {
}
