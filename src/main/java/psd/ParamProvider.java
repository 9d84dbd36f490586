/*
 * Sets, lists and looks up by id a holder's layer params.
 */
package psd;

import java.util.List;

public interface ParamProvider {
	void setParams(List<Param> params);

	List<Param> getParams();

	Param getParam(String id);
}
