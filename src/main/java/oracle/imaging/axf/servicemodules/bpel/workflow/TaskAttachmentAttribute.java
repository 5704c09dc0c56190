/*
 * Immutable name and URL of one task attachment, carried in TaskInfo's attachment list.
 */
package oracle.imaging.axf.servicemodules.bpel.workflow;

public class TaskAttachmentAttribute {

  private final String name;
  private final String url;

  public TaskAttachmentAttribute(String name, String url) {
    this.name = name;
    this.url = url;
  }

  public String getName() {
    return name;
  }

  public String getUrl() {
    return url;
  }
}
