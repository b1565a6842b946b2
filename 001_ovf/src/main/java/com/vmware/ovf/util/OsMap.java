package com.vmware.ovf.util;

import com.fasterxml.jackson.databind.ObjectMapper;
import com.google.common.base.Charsets;

import java.io.BufferedReader;
import java.io.IOException;
import java.io.InputStream;
import java.io.InputStreamReader;
import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Locale;

import org.apache.commons.io.IOUtils;
import org.slf4j.Logger;
import org.slf4j.LoggerFactory;

public class OsMap {
    private OsMap() {
    }

    private static Logger _logger = LoggerFactory.getLogger(OsMap.class);

    private static HashMap<String, CimVersionInfo> _vimToCim;
    private static HashMap<CimVersionInfo, List<String>> _cimToVim;

    static {
        initializeMaps("/OsMap.json", "/OsParentMap.json");
    }

    public static class CimVersionInfo {
        int _id;
        String _version;

        public CimVersionInfo(int id, String version)
        {
            // Only the absolute id is kept; the sign matters only in initializeMaps, where
            // negative ids are left out of _cimToVim.
            _id = Math.abs(id);
            _version = version;
        }

        public int getId()
        {
            return _id;
        }

        public String getVersion()
        {
            return _version;
        }

        @Override
        public int hashCode() {
            final int prime = 31;
            int result = 1;
            // Hash and equality both use id and version, with a null version equal only to another
            // null version.
            result = prime * result + _id;
            result = prime * result + ((_version == null) ? 0 : _version.hashCode());
            return result;
        }

        @Override
        public boolean equals(Object obj)
        {
            if (this == obj) {
                return true;
            }
            if (obj == null) {
                return false;
            }
            if (getClass() != obj.getClass()) {
                return false;
            }
            CimVersionInfo other = (CimVersionInfo) obj;
            if (_id != other._id) {
                return false;
            }
            if (_version == null) {
                if (other._version != null) {
                    return false;
                }
            } else if (!_version.equals(other._version)) {
                return false;
            }
            return true;
        }

        @Override
        public String toString() {
            return new StringBuilder().append("CimVersionInfo [_id=").append(_id).append(", _version=")
                    .append(_version).append("]").toString();
        }
    }

    /**
     * Map the CIM OS type and version to the VIM list of os types
     * 
     * @param cimType The CIM OS type
     * @param cimVersion The CIM version string
     * @return The list of matching VIM OS type that encompass the CIM OS type and version
     */
    public static List<String> getVimOsTypesFromCim(int cimType, String cimVersion)
    {
        CimVersionInfo cvs = new CimVersionInfo(cimType, cimVersion);
        // Lookup needs an exact version string; a CIM type known only under another version falls
        // back to otherGuest.
        List<String> result = _cimToVim.get(cvs);
        if ( result == null ) {
            // If a match can not be found the return the OS type of other
            result = new ArrayList<String>(1);
            result.add(VIM_OTHER_GUEST);
        }

        return result;
    }

    public static final String  VIM_OTHER_GUEST = "otherGuest";
    public static final int CIM_OTHER_GUEST_ID = 1;
    private static final CimVersionInfo CIM_OTHER_GUEST = new CimVersionInfo(
            CIM_OTHER_GUEST_ID, "");

    /**
     * Map the VIM OS type to a CIM OS type and version
     * 
     * @param vimType The VIM OS type
     * @return The matching CIM OS type and version
     */
    public static CimVersionInfo getCimOsTypeFromVim(String vimType)
    {
        // Lookup ignores case; an unknown type maps to CIM id 1 with an empty version.
        CimVersionInfo cvs = _vimToCim.get(vimType.toLowerCase(Locale.ENGLISH));
        if ( cvs == null ) {
            // If a match can not be found the return the OS type of other
            return CIM_OTHER_GUEST;
        }
        return cvs;
    }

    private static void initializeMaps(String osMapResName, String osParentMapResName)
    {
        _cimToVim = new HashMap<CimVersionInfo, List<String>>();
        _vimToCim = new HashMap<String, CimVersionInfo>();

        final HashMap<String, String> osParentMap;
        // loadJsonDocFromResource reports a missing or unparsable resource by returning null
        // rather than throwing.
        try {
            osParentMap = loadJsonDocFromResource(osParentMapResName, HashMap.class);
        } catch(Throwable e) {
            _logger.debug("Failed to load: " + osParentMapResName, e);
            return;
        }

        List osMapList = loadJsonDocFromResource(osMapResName, ArrayList.class);

        // Each row is [cimId, cimVersion, vimOsType, altOsType]; a malformed row is logged and
        // skipped without stopping the rows after it.
        for (Object o : osMapList) {
            try {
                List oa = (List) o;
                if (oa.size() != 4) {
                    throw new RuntimeException("Size must be 4");
                }

                int cimId = (Integer) oa.get(0);
                String cimVersion = (String) oa.get(1);
                String osType = (String) oa.get(2);
                String altOsType = (String) oa.get(3);

                CimVersionInfo cvs = new CimVersionInfo(cimId, cimVersion);

                // VIM keys are stored lower-cased to match the lower-cased lookup in
                // getCimOsTypeFromVim; the first row for a key wins.
                if (_vimToCim.containsKey(osType.toLowerCase(Locale.ENGLISH))) {
                    _logger.error("Duplicated VIM osType in " + osMapResName + " :" + osType);
                } else {
                    _logger.debug("VimToCim Map: " + osType + " -> " + cvs);
                    _vimToCim.put(osType.toLowerCase(Locale.ENGLISH), cvs);
                }

                List<String> osTypeList = getOsTypeList(osParentMap, osType, altOsType);

                // A row with a negative id adds only the VIM-to-CIM entry; for a repeated id and
                // version the first row's list is kept.
                if (cimId >= 0) {
                    if (_cimToVim.containsKey(cvs)) {
                        _logger.error("Duplicated CIM osType in " + osMapResName + " : " + cvs);
                    } else {
                        _logger.debug("CimToVim Map: " + cvs + " -> " + osTypeList);
                        _cimToVim.put(cvs, osTypeList);
                    }
                }
            } catch (Throwable e) {
                _logger.error("Error in " + osMapResName + " Object: " + o, e);
            }
        }
    }
    
    /**
     * Get the list of matching OS types, built by following the parent map from the given osType.
     * 
     * @param parentMap  the parent map
     * @param osType     the osType to lookup
     * @param altOsType  an alternative osType to search and map to the CIM type
     * 
     * @return the list of matching OS types
     */
    private static List<String> getOsTypeList(HashMap<String, String> parentMap, String osType, String altOsType) {
        List<String> result = new ArrayList<String>();
        result.add(osType);

        // An empty altOsType means none; otherwise the parent lookup starts from the alternative
        // type instead of osType.
        if (!altOsType.isEmpty()) {
            result.add(altOsType);
            osType = altOsType;
        }

        // A type with no parent entry ends its list with otherGuest.
        if (parentMap.get(osType) == null) {
            result.add(VIM_OTHER_GUEST);
            return result;
        }

        while ((osType = parentMap.get(osType)) != null) {
            // An empty parent value marks the root of the chain.
            if (osType.isEmpty()) {
                break;
            }

            result.add(osType);
        }

        return result;
    }
    
    private static <T> T loadJsonDocFromResource(String resource, Class<T> klass) {
        _logger.debug("Loading resource: " + resource);

        InputStream is = OsMap.class.getResourceAsStream(resource);
        if (is == null) {
            _logger.error("Failed to find load OsMap resource: " + resource);
            return null;
        }

        try {
            String input = readDataFile(is);
            _logger.debug("Parsing file:\n" + input);
            
            ObjectMapper mapper = new ObjectMapper();
            T value = mapper.readValue(input, klass);
            
            return value;
        } catch (Exception e) {
            _logger.error("Failed to find load OsMap resource: " + resource, e);
            return null;
        } finally {
            // The stream is closed whether parsing succeeds or not.
            IOUtils.closeQuietly(is);
        }
    }

    private static String readDataFile(InputStream is) throws IOException {
        BufferedReader br = new BufferedReader(new InputStreamReader(is, Charsets.UTF_8));

        StringBuffer sb = new StringBuffer();

        String line = br.readLine();
        while (line != null) {
            // JSON has no comment syntax, so blank lines and lines with '#' in the first column
            // are dropped before parsing; an indented '#' line is kept.
            if (line.startsWith("#") || line.trim().isEmpty() ) {
                // skip lines that begin with '#' or are empty
            } else {
                sb.append(line).append('\n');
            }
            line = br.readLine();
        }
        return sb.toString();
    }
}
