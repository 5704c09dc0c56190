package oracle.imaging.axf.servicemodules.bpel.workflow;

/**
 * A user, or a group with only a name, of the BPEL workflow server.
 */
public class BpelUser {

  private final String name;
  private final String firstName;
  private final String lastName;
  private final String email;

  /**
   * A group has only a name; the other fields are null.
   */
  public BpelUser(String name, String firstName, String lastName, String email) {
    this.name = name;
    this.firstName = firstName;
    this.lastName = lastName;
    this.email = email;
  }

  public String getName() {
    return name;
  }

  public String getFirstName() {
    return firstName;
  }

  public String getLastName() {
    return lastName;
  }

  public String getEmail() {
    return email;
  }
}
