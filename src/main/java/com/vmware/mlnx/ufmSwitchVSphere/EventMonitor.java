/*
 * Watches vSphere events and, when an agent for the VXLAN service is added to a host, pushes that
 * host's network details to each server listed in the persistence store over REST. The caller sets
 * the shared property collector, calls createEventHistoryCollector, builds the "latestPage" filter
 * with createEventFilterSpec, and then runs this object on a thread. In run, waitForUpdates feeds
 * handleUpdate, which passes each collector's changes through handleObjectUpdate to handleChanges.
 * A matching event drives setVxlanProperties, which finds the host's port group, switch and
 * physical NIC and hands them to postPropetiesToNeo. The static propColl and shouldRun are shared
 * by every instance and stop the loop between calls to waitForUpdates.
 */
package com.vmware.mlnx.ufmSwitchVSphere;

import com.vmware.mlnx.ufmSwitchVSphere.model.UfmInfo;
import com.vmware.vim25.ArrayOfManagedObjectReference;
import com.vmware.vim25.DVPortgroupConfigInfo;
import com.vmware.vim25.DVSConfigInfo;
import com.vmware.vim25.DistributedVirtualSwitchHostMember;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberPnicBacking;
import com.vmware.vim25.DistributedVirtualSwitchHostMemberPnicSpec;
import com.vmware.vim25.EventEx;
import com.vmware.vim25.EventFilterSpec;
import com.vmware.vim25.EventFilterSpecByEntity;
import com.vmware.vim25.EventFilterSpecRecursionOption;
import com.vmware.vim25.HostConfigInfo;
import com.vmware.vim25.HostListSummary;
import com.vmware.vim25.ManagedObjectReference;
import com.vmware.vim25.ObjectContent;
import com.vmware.vim25.ObjectSpec;
import com.vmware.vim25.ObjectUpdate;
import com.vmware.vim25.ObjectUpdateKind;
import com.vmware.vim25.PhysicalNic;
import com.vmware.vim25.PropertyChange;
import com.vmware.vim25.PropertyChangeOp;
import com.vmware.vim25.PropertyFilterSpec;
import com.vmware.vim25.PropertyFilterUpdate;
import com.vmware.vim25.PropertySpec;
import com.vmware.vim25.SelectionSpec;
import com.vmware.vim25.ServiceContent;
import com.vmware.vim25.UpdateSet;
import com.vmware.vim25.VMwareDVSConfigInfo;
import com.vmware.vim25.VimPortType;
import com.vmware.vise.usersession.UserSessionService;

import java.util.ArrayList;
import java.util.Iterator;
import java.util.List;

import org.apache.commons.logging.Log;
import org.apache.commons.logging.LogFactory;
import org.apache.http.HttpStatus;

/**
 * Monitors event from the vSphere Server. Use "EventManager" and "VimPortType"
 * for selecting objects. Use ObjectSpec and PropertySpec for filtering events
 */
public class EventMonitor implements Runnable {

	private static final Log _logger = LogFactory.getLog(EventMonitor.class);
	public static final String DATACENTER_TYPE = "Datacenter";
	private VimPortType _service;
	private ServiceContent _sic;
	private ManagedObjectReference _rootFolder;
	private ManagedObjectReference _eventManager;
	private ManagedObjectReference _eventHistoryCollector;
	/**
	 * Static, so every instance waits on and cancels the same property collector; run reads it and
	 * must not start before setPropColl has given it a value.
	 */
	private static ManagedObjectReference propColl;
	private final UserSessionService _userSessionService;
	/**
	 * Static Boolean that ends the loop in run. It must hold a non-null value before run first
	 * checks it, because unboxing a null Boolean throws and the outer catch then ends the thread.
	 */
	private static Boolean shouldRun;
	private static int MAX_REPEAT = 1000; // 100sec
	private static int MAX_SLEEP = 100;
	/**
	 * Supplies the list of servers that postPropetiesToNeo posts to on each call.
	 */
	private PersistenceStore doc = new PersistenceStore();
	private static final String HTTP_PREFIX = "http://";
	private static final String NETWORK = "/neo/cloudx/Network";
	private static final String ADDPORT = "/neo/cloudx/Port";

	/**
	 * The event manager and root folder are read once here, so createEventHistoryCollector always
	 * filters from this session's root folder.
	 */
	public EventMonitor(VimPortType service, ServiceContent content,
			UserSessionService userSessionService) {
		_sic = content;
		_service = service;
		_eventManager = _sic.getEventManager();
		_rootFolder = _sic.getRootFolder();
		_userSessionService = userSessionService;
	}

	public ManagedObjectReference getPropColl() {
		return propColl;
	}

	public void setPropColl(ManagedObjectReference _propColl) {
		propColl = _propColl;
	}

	/**
	 * Both accessors synchronize on the instance, yet the field is static, so two instances do not
	 * share a lock for it.
	 */
	public synchronized Boolean getShouldRun() {
		return shouldRun;
	}

	public synchronized void setShouldRun(Boolean flag) {
		EventMonitor.shouldRun = flag;
	}

	public VimPortType getService() {
		return _service;
	}

	public UserSessionService getUserSessionService() {
		return _userSessionService;
	}

	/**
	 * Must run before createEventFilterSpec, which reads _eventHistoryCollector and would throw
	 * NullPointerException on a null reference. ALL recursion from the root folder makes the
	 * collector see events for every entity below it.
	 */
	public void createEventHistoryCollector() throws Exception {

		// special data structure for the specifying the managed entity, that
		// its collecting events on and the recursion option for the collecting.
		// Recursion can be set to UP,DOWN,ALL as well as SELF.
		EventFilterSpecByEntity entitySpec = new EventFilterSpecByEntity();
		entitySpec.setEntity(_rootFolder);
		entitySpec.setRecursion(EventFilterSpecRecursionOption.ALL);

		// Configure an EventFilterSpec
		EventFilterSpec eventFilter = new EventFilterSpec();
		eventFilter.setEntity(entitySpec);

		// Ask for the collector object reference for this particular query.
		_eventHistoryCollector = _service.createCollectorForEvents(
				_eventManager, eventFilter);
	}

	/**
	 * The filter watches only the collector's "latestPage" property, so each update carries the
	 * newest page of events and nothing more. The selection list stays empty, so no traversal goes
	 * past the collector itself.
	 */
	public PropertyFilterSpec createEventFilterSpec() {

		// Create a prop spec that watches for "latestPage" attribute
		PropertySpec propertySpec = new PropertySpec();
		propertySpec.setAll(Boolean.FALSE);
		propertySpec.getPathSet().add("latestPage");
		propertySpec.setType(_eventHistoryCollector.getType());

		/*
		 * Next, build a selection spec, which we might advance with the
		 * TraversalSpecs...
		 */
		List<SelectionSpec> selSpecList = new ArrayList<SelectionSpec>();

		// Finally, create the ObjectSpec
		ObjectSpec objectSpec = new ObjectSpec();
		objectSpec.setObj(_eventHistoryCollector);
		objectSpec.setSkip(Boolean.FALSE);
		objectSpec.getSelectSet().addAll(selSpecList);

		PropertyFilterSpec propertyFilterSpec = new PropertyFilterSpec();
		propertyFilterSpec.getPropSet().add(propertySpec);
		propertyFilterSpec.getObjectSet().add(objectSpec);
		return propertyFilterSpec;
	}

	/**
	 * Gathers the EventHistoryCollector object updates from every filter in the set before
	 * handling any, and drops updates for all other object types.
	 */
	void handleUpdate(UpdateSet update) throws Exception {
		// Make the list of EventHistoryCollector updates
		ArrayList<ObjectUpdate> collectorUpdates = new ArrayList<ObjectUpdate>();

		List<PropertyFilterUpdate> pfus = update.getFilterSet();
		for (int pfui = 0; pfui < pfus.size(); pfui++) {
			List<ObjectUpdate> ous = pfus.get(pfui).getObjectSet();

			for (int oui = 0; oui < ous.size(); oui++) {
				if (ous.get(oui).getObj().getType()
						.equals("EventHistoryCollector")) {
					collectorUpdates.add(ous.get(oui));
				}

			}
		}

		if (collectorUpdates.size() > 0) {
			Iterator<ObjectUpdate> collectorIterator = collectorUpdates.iterator();

			while (collectorIterator.hasNext()) {
				handleObjectUpdate(collectorIterator.next());
			}
		}
	}

	// This is where you handle each update
	void handleObjectUpdate(ObjectUpdate oUpdate) throws Exception {

		List<PropertyChange> pc = oUpdate.getChangeSet();

		// Enter, leave and modify updates go through the same path. An update of any other kind is
		// ignored.
		if (oUpdate.getKind() == ObjectUpdateKind.ENTER)
			handleChanges(pc);
		else if (oUpdate.getKind() == ObjectUpdateKind.LEAVE)
			handleChanges(pc);
		else if (oUpdate.getKind() == ObjectUpdateKind.MODIFY)
			handleChanges(pc);

	}

	// this is where you handle each "change" within a given update
	void handleChanges(List<PropertyChange> pc) throws Exception {

		for (int pci = 0; pci < pc.size(); pci++) {
			Object value = pc.get(pci).getVal();

			PropertyChangeOp op = pc.get(pci).getOp();
			// Skips null values and "remove" operations, because only added or assigned pages
			// carry new events.
			if (value != null && (!op.value().equalsIgnoreCase("remove"))) {

				if (value instanceof EventEx) {
					EventEx exEvent = (EventEx) value;
					// Reacts only to EventEx objects whose full message both starts with "Agent
					// added to host " and ends with "(vShield-VXLAN-service)". Other events are
					// ignored.
					if (exEvent.getFullFormattedMessage().startsWith(
							"Agent added to host ")
							&& exEvent.getFullFormattedMessage().endsWith(
									"(vShield-VXLAN-service)")) {
						// The break comes before the sleep, so counter runs from 1000 down to 0.
						// That allows at most 1001 calls and 1000 sleeps of 100 ms. Even a first
						// call that returns 0 still sleeps once before the while test ends the
						// loop.
						int counter = MAX_REPEAT;
						int retCode;

						// Retry until the properties are posted or the retries run out
						do {
							retCode = setVxlanProperties(exEvent.getHost()
									.getHost(), exEvent.getDatacenter()
									.getDatacenter());
							if (counter == 0) {
								break;
							}
							Thread.sleep(MAX_SLEEP);
							counter--;
						} while (retCode != 0);

						// A code of 1 here means the attempts ran out without setVxlanProperties
						// finding a matching port group and NIC.
						if (retCode == 1) {
							_logger.error("Failed to retrieving VXLAN information "
									+ "- Stoping Mellanox Switch configuration");
						} else if (retCode == 2) {
							_logger.error("Transmition faliure to NEO server "
									+ "- Stoping Mellanox Switch configuration");
						}

					}

				}
			}
		}

	}

	/**
	 * Get xVLAN properties
	 * 
	 * @param myHost
	 *            , mor
	 * @return int
	 * @throws Exception
	 */
	private int setVxlanProperties(ManagedObjectReference myHost,
			ManagedObjectReference mor) throws Exception {
		// Connect to vCenter
		VMwareConnection conn = new VMwareConnection(_service, _sic);
		// A null list means the query found no port groups, and the exception that follows
		// propagates to run, where it is logged.
		List<ObjectContent> listOfDistributedVirtualPortgroup = conn
				.findAllObjects("DistributedVirtualPortgroup", "config",
						"host", "name");
		if (listOfDistributedVirtualPortgroup == null) {
			throw new Exception(
					"No clusters were found, so this VM can not be part of a cluster.");
		}

		// The method returns on the first port group that lists the host and has a 10-part name.
		// It does not go on to later port groups, even if that one yields no NIC.
		for (ObjectContent distributedVirtualPortgroup : listOfDistributedVirtualPortgroup) {
			String dvPortName = (String) ObjectUtils.getPropertyObject(
					distributedVirtualPortgroup, "name");
			ArrayOfManagedObjectReference hosts = (ArrayOfManagedObjectReference) ObjectUtils
					.getPropertyObject(distributedVirtualPortgroup,
							"host");
			List<ManagedObjectReference> listOfHosts = hosts.getManagedObjectReference();

			for (ManagedObjectReference host : listOfHosts) {
				if (host.getValue().equals(myHost.getValue())) {
					// Splitting on "-" must give exactly 10 parts. For example,
					// "a-b-c-d-100-1111-2222-3333-4444-5555" gives VLAN 100 and network ID
					// "1111-2222-3333-4444-5555". A name with any other count is passed over.
					String[] strPart = dvPortName.split("-");
					if (strPart != null && strPart.length == 10
							&& strPart[4] != null) {
						String networkId = strPart[5] + "-" + strPart[6] + "-"
								+ strPart[7] + "-" + strPart[8] + "-"
								+ strPart[9];
						// A non-numeric fifth part throws NumberFormatException, which propagates
						// through handleChanges to run.
						int vlan = Integer.parseInt(strPart[4]);
						DVPortgroupConfigInfo dvPortgroupConfigInfo = (DVPortgroupConfigInfo) ObjectUtils
								.getPropertyObject(
										distributedVirtualPortgroup, "config");
						// Fetches the config of the distributed switch that backs the port group,
						// to find this host's membership and the switch's maximum MTU.
						ObjectContent vs = conn.findObject(
								dvPortgroupConfigInfo
										.getDistributedVirtualSwitch(),
								"config");
						DVSConfigInfo dvsConfig = (DVSConfigInfo) ObjectUtils
								.getPropertyObject(vs, "config");
						List<DistributedVirtualSwitchHostMember> listOfDvsHostMember = dvsConfig
								.getHost();
						for (DistributedVirtualSwitchHostMember dvsHostMember : listOfDvsHostMember) {

							if (dvsHostMember.getConfig().getHost().getValue()
									.equals(myHost.getValue())) {
								// The cast assumes the member's backing is PNIC backing. The
								// host's config and summary are then fetched again for each PNIC
								// spec.
								DistributedVirtualSwitchHostMemberPnicBacking dps = (DistributedVirtualSwitchHostMemberPnicBacking) dvsHostMember
										.getConfig().getBacking();
								List<DistributedVirtualSwitchHostMemberPnicSpec> pnics = dps
										.getPnicSpec();
								for (DistributedVirtualSwitchHostMemberPnicSpec pnic : pnics) {

									ObjectContent hostContent = conn.findObject(myHost, "config","summary");
									HostConfigInfo hostConf = (HostConfigInfo) ObjectUtils.getPropertyObject(hostContent, "config");
									List<PhysicalNic> listOfPhysicalNic = hostConf.getNetwork().getPnic();
									for (PhysicalNic physicalNic : listOfPhysicalNic) {
										// NIC specs and host NICs are matched by device name. The
										// first match decides the MAC address that is posted.
										if (pnic.getPnicDevice().equals(physicalNic.getDevice())) {
											HostListSummary hostSummary = (HostListSummary) ObjectUtils
													.getPropertyObject(hostContent,"summary");
											// The cast requires a VMware DVS config, and getMaxMtu
											// supplies the MTU that is passed on.
											VMwareDVSConfigInfo vmDvsConfig = (VMwareDVSConfigInfo) dvsConfig;
											return postPropetiesToNeo(
													networkId, hostSummary.getConfig().getName(),
													physicalNic.getMac(), vlan,
													vmDvsConfig.getMaxMtu());
										}
									}
								}
								// 1 means the host is a member of the switch but none of its
								// backing NICs matched a physical NIC.
								return 1;
							}
						}
						// 1 means no switch host member matched this host.
						return 1;
					}
				}
			}
		}
		// 1 means no port group lists the host under a 10-part name.
		return 1;
	}

	/**
	 * Post xVLAN properties to NEO server
	 * 
	 * @param networkId
	 *            hostSystem mac vlan mtu
	 * @return int
	 * 
	 */
	public int postPropetiesToNeo(String networkId, String hostSystem,
			String mac, int vlan, int mtu) {
		int rc = 0;
		// Copies the store's entries into a new list, then iterates over that list.
		ArrayList<UfmInfo> ufmList = new ArrayList<UfmInfo>(
				doc.getUfmPersistenceEntries());
		Iterator<UfmInfo> itr = ufmList.iterator();

		while (itr.hasNext()) {
			UfmInfo ufminfo = itr.next();
			String _addNetworkPath = HTTP_PREFIX + ufminfo.ip + NETWORK;
			String _addPortPath = HTTP_PREFIX + ufminfo.ip + ADDPORT;
			UfmRestClient rest = new UfmRestClient(ufminfo);

			// The body is built by string concatenation, so a networkId that holds quotes would
			// break the JSON.
			String networkStr = "{" + "\"id\":" + "\"" + networkId + "\""
					+ "," + "\"provider:segmentation_id\":" + vlan + "}";
			_logger.info("Post Create Network request to NEO: " + networkStr);
			rc = rest.UfmRestPost(_addNetworkPath, networkStr);
			// Only 202 Accepted counts as success. On any other code the add-port request for this
			// server is skipped, and the loop moves on to the next server.
			if (rc == HttpStatus.SC_ACCEPTED) {
				_logger.info("Create Network request return code: " + rc);
			} else {
				_logger.error("Create Network request return code: " + rc);
				continue;
			}
			String portStr = "{" + "\"binding:host_id\":" + "\"" + hostSystem
					+ "\"" + "," + "\"network_id\":" + "\"" + networkId + "\""
					+ "," + "\"mac_address\":" + "\"" + mac + "\"" + "}";
			_logger.info("Post Add Port request to NEO: " + portStr);
			rc = rest.UfmRestPost(_addPortPath, portStr);
			if (rc == HttpStatus.SC_ACCEPTED) {
				_logger.info("Add Port request return code: " + rc);
			} else {
				_logger.error("Add Port request return code: " + rc);
			}
		}
		// Always 0, whatever the HTTP codes were. So the retry loop in handleChanges stops after
		// the first NIC is found, and failures show only in the log.
		return 0;
	}

	@Override
	public void run() {
		_logger.info("Starting EventMonitor thread");
		// An empty version asks waitForUpdates for the full current state. After that, each
		// returned version asks only for changes since then.
		String version = "";

		try {
			do {
				UpdateSet update;
				try {
					// Blocks until the collector reports a change. Any exception from this call or
					// from handling the update is logged, and the loop continues.
					update = getService().waitForUpdates(
							propColl, version);

					if (update == null || update.getFilterSet() == null) {
						_logger.info("No update is present!");
					} else {
						// The version advances before handleUpdate, so an update whose handling
						// throws is not requested again.
						version = update.getVersion();
						handleUpdate(update);
					}
				} catch (Exception e) {
					_logger.error(e.toString());
				}
			} while (getShouldRun());

			// Runs only after shouldRun turns false, and cancels any wait that is still pending on
			// the shared collector.
			getService().cancelWaitForUpdates(getPropColl());
			_logger.info("Exiting the Event Monitor thread - performing required cleaning");
		} catch (Exception e) {
			_logger.error("Caught Exception :  Name : " + e.getClass().getName()
					+ " Message : " + e.getMessage() + " Trace : "
					);
		}

	}

}
