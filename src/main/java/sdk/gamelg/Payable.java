package sdk.gamelg;

/**
 * A payment channel; id is the product index.
 */
public interface Payable {

	void pay(int id, PayResultsListening mPayResultsListening);

	public interface PayResultsListening {
		void payOk(int id);

		void payFail(int id);
	}
}
