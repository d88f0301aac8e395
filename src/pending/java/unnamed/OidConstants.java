package unnamed;

// Some initializers compute intermediate branches that are not kept.
public interface OidConstants {

    ObjectIdentifier netscapeRoot                 = new ObjectIdentifier("2.16.840.1.113730.1");
    ObjectIdentifier netscapeBase            = netscapeRoot.branch("1");
    ObjectIdentifier netscapeCert            = createNetscapeCert();

    /**
     * Interface fields initialize in declaration order, so each helper may only read constants
     * declared above it.
     */
    static ObjectIdentifier createNetscapeCert() {
        netscapeRoot.branch("2");
        return netscapeRoot.branch("3");
    }

    /**
     * Depends on netscapeRoot being initialized first.
     */
    ObjectIdentifier vendorRoot            = createVendorRoot();

    static ObjectIdentifier createVendorRoot() {
        netscapeRoot.branch("4");
        netscapeRoot.branch("7");
        netscapeRoot.branch("8");
        netscapeRoot.branch("12");
        netscapeRoot.branch("13");
        return new ObjectIdentifier("2.16.840.1.113733.1");
    }

    ObjectIdentifier vendorExt             = vendorRoot.branch("6.3");
    ObjectIdentifier vendorPolicy          = createVendorPolicy();

    /**
     * Reads vendorRoot, so vendorRoot must stay declared above vendorPolicy.
     */
    static ObjectIdentifier createVendorPolicy() {
        vendorRoot.branch("6.9");
        vendorRoot.branch("6.11");
        vendorRoot.branch("6.13");
        vendorRoot.branch("6.15");
        vendorRoot.branch("8.1");
        return new ObjectIdentifier("2.16.840.1.113719");
    }

    /**
     * Reads vendorPolicy, so this must stay below vendorPolicy.
     */
    ObjectIdentifier extendedRoot            = createExtendedRoot();

    static ObjectIdentifier createExtendedRoot() {
        vendorPolicy.branch("1.9.4.1");
        return new ObjectIdentifier("1.2.840.113533.7");
    }

    ObjectIdentifier vendorAttr            = createVendorAttr();

    /**
     * Reads extendedRoot, so this must stay below extendedRoot.
     */
    static ObjectIdentifier createVendorAttr() {
        extendedRoot.branch("65.0");
        return extendedRoot.branch("66.10");
    }

    ObjectIdentifier accessMethod                      = createAccessMethod();

    static ObjectIdentifier createAccessMethod() {
        new ObjectIdentifier("1.3.6.1.5.5.8.1.2");
        return new ObjectIdentifier("1.3.6.1.4.1.188.7.1.1.2");
    }

    /**
     * The crypto and archive constants below branch from roots declared just before them, so keep
     * each root above its branches.
     */
    ObjectIdentifier privateEnterprise     = new ObjectIdentifier("1.3.6.1.4.1.3029");
    ObjectIdentifier cryptoEnterprise          = privateEnterprise.branch("1");
    ObjectIdentifier cryptoAlgorithm1           = cryptoEnterprise.branch("1.1");
    ObjectIdentifier cryptoAlgorithm2           = cryptoEnterprise.branch("1.2");
    ObjectIdentifier cryptoAlgorithm3           = cryptoEnterprise.branch("1.3");
    ObjectIdentifier cryptoAlgorithm4           = cryptoEnterprise.branch("1.4");
    ObjectIdentifier archiveRoot     = new ObjectIdentifier("1.3.6.1.4.1.1722.12.2");
    ObjectIdentifier archiveAttr1      = archiveRoot.branch("1.5");
    ObjectIdentifier archiveAttr2      = archiveRoot.branch("1.8");
    ObjectIdentifier archiveAttr3      = archiveRoot.branch("1.12");
    ObjectIdentifier archiveAttr4      = archiveRoot.branch("1.16");
    ObjectIdentifier archiveAttr5      = archiveRoot.branch("2.4");
    ObjectIdentifier archiveAttr6      = archiveRoot.branch("2.5");
    ObjectIdentifier archiveAttr7      = archiveRoot.branch("2.7");
    ObjectIdentifier archiveAttr8      = archiveRoot.branch("2.8");
    ObjectIdentifier ldapAttrRoot        = new ObjectIdentifier("1.3.6.1.4.1.11591.4.11");
    ObjectIdentifier samlRoot         = new ObjectIdentifier("1.3.6.1.4.1.18227.2.1");
}
