var c={};c.signature=sg;
