// Stand-in for the maker's sheet privilege control: the roles from which a sheet is hidden.
package com.fr.privilege.finegrain;

public class WorkSheetPrivilegeControl extends PrivilegeControl {
}
