// Part of the replacement backend (see CampusServer).
package stubserver;

public class SchoolRoutes {

  static void register(final CampusServer s) {
  }
}
