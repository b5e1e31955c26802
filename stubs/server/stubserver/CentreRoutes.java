// Part of the replacement backend (see CampusServer).
package stubserver;

public class CentreRoutes {

  static void register(final CampusServer s) {
  }
}
