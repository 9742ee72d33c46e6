package de.cybenix.semspect.server.core.model.treestate;

import de.cybenix.semspect.server.core.model.Category2;
import de.cybenix.semspect.server.core.model.Identifier;

import java.util.Optional;
import java.util.stream.Stream;

public class RootTreeLookup implements TreeLookup {
	private final TreeNode2 root;

	/**
	 * Package-private; instances come from TreeStateMapper.
	 */
	RootTreeLookup(TreeNode2 root) {
		this.root = root;
	}

	@Override
	public TreeNode2 getRoot() {
		return root;
	}

	@Override
	public Optional<TreeNode2> findNode(Identifier id) {
		// Each lookup walks the tree from the root with a new finder. Nothing is indexed.
		return root.accept(new NodeFinder(id));
	}

	@Override
	public <T> T accept(ElementVisitor<T> visitor) {
		return visitor.visitTree(this);
	}

	@Override
	public Stream<Category2> streamRelations() {
		return root.streamRelations();
	}
}
