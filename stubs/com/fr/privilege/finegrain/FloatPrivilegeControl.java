// Stand-in for the maker's float element privilege control: the roles from which a float element is hidden.
package com.fr.privilege.finegrain;

public class FloatPrivilegeControl extends PrivilegeControl {
}
